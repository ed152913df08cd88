/*
 * Binds activity_stickerlib. The public constructor maps four slots, the private one casts slots 1
 * to 3 for the base class, and init tags the root and invalidates. Setting the adapter ORs bit 0x1
 * and requests a rebind, and executeBindings then applies it.
 */
package sticker.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.ui.stickerlibrary.StickerLibraryAdapter

/**
 * There are four slots: 0 the root, 1 the sticker grid (bound to the adapter), 2 the back button
 * and 3 the progress bar, which have no expression.
 */
class ActivityStickerlibBindingImpl private constructor(
    bindingComponent: DataBindingComponent,
    root: View,
    bindings: Array<Any?>
) : ActivityStickerlibBinding(
    bindingComponent,
    root,
    bindings[2] as ImageButton?,
    bindings[3] as ProgressBar?,
    bindings[1] as RecyclerView?
) {
    // 0x1: adapter changed, 0x2: everything invalidated
    var mDirtyFlags: Long = -1

    constructor(bindingComponent: DataBindingComponent, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds)
    )

    /**
     * Clears the root's and the grid's tags, then tags the root with this binding so the binding
     * can be looked up from the view.
     */
    init {
        (bindings[0] as LinearLayout).setTag(null)
        stickerLibraryRecycler.setTag(null)
        root.setTag(R.id.dataBinding, this)
        // After init the flag is 0x2, so the first bind sets the adapter even if none was given.
        invalidateAll()
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L
        }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    override fun setStickerLibraryAdapter(stickerLibraryAdapter: StickerLibraryAdapter?) {
        this.stickerLibraryAdapter = stickerLibraryAdapter
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyChange()
        super.requestRebind()
    }

    override fun executeBindings() {
        var dirtyFlags = 0L
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val adapter = stickerLibraryAdapter
        // 0x3 is the adapter bit 0x1 or the full-invalidate bit 0x2.
        if (dirtyFlags and 0x3L != 0L) {
            // For example, init leaves 0x2, a setter makes it 0x3, the bind applies the adapter,
            // and a later bind with flags 0 skips it. A null adapter is set as is.
            stickerLibraryRecycler.adapter = adapter
        }
    }

    companion object {
        val sViewsWithIds = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.button_back, 2)
            sViewsWithIds.put(R.id.progress_bar, 3)
        }
    }
}
