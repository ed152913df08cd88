/*
 * Binds a sticker pack view state to a tray image and a fallback view that shows while the pack
 * has no tray file. mapBindings fills four slots, with slot 3 found through the
 * sticker_item_layout id in sViewsWithIds, and the typed views go to FirstItemBinding. setPackItem
 * marks the binding dirty and schedules a rebind. executeBindings then sets the fallback's
 * visibility and the tray image together.
 */
package sticker.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.facebook.drawee.view.SimpleDraweeView
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.ui.stickerpack.detail.FirstStickerItemViewState

class StickerPackItemBinding private constructor(
    bindingComponent: DataBindingComponent,
    root: View,
    bindings: Array<Any?>
) : FirstItemBinding(
    bindingComponent,
    root,
    bindings[1] as View?,
    bindings[2] as SimpleDraweeView?,
    bindings[3] as FrameLayout?
) {
    // 0x1: pack item changed, 0x2: everything invalidated
    var mDirtyFlags: Long = -1

    constructor(bindingComponent: DataBindingComponent, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds)
    )

    init {
        emptyTrayView.setTag(null)
        trayImage.setTag(null)
        (bindings[0] as ConstraintLayout).setTag(null)
        root.setTag(R.id.dataBinding, this)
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

    override fun setPackItem(packItem: FirstStickerItemViewState?) {
        this.packItem = packItem
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyChange()
        super.requestRebind()
    }

    override fun executeBindings() {
        var dirtyFlags: Long = 0
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val packItem = packItem
        val packItemChanged = dirtyFlags and 0x3L
        // 0 is View.VISIBLE and 8 is View.GONE, so the fallback stays visible unless a tray file
        // name is present.
        var emptyTrayVisibility = 0
        var trayImagePath: String? = null

        if (packItemChanged != 0L && packItem != null) {
            // Because of the safe call, a null stickerPack makes isNullOrEmpty true, so the
            // fallback stays visible.
            if (!packItem.stickerPack?.trayImageFile.isNullOrEmpty()) {
                emptyTrayVisibility = 8
            }
            val context = root.context
            val stickerPack = packItem.stickerPack
            // This repeats the test above, so the fallback is hidden exactly when a tray path is
            // resolved. For example, a null trayImageFile gives visibility 0 and a null image URI.
            if (stickerPack != null && !stickerPack.trayImageFile.isNullOrEmpty()) {
                trayImagePath = stickerPack.trayImageFilePath(context)
            }
        }
        // A null packItem still writes here, which resets the fallback to visible and the image to
        // a null URI.
        if (packItemChanged != 0L) {
            emptyTrayView.visibility = emptyTrayVisibility
            trayImage.setImageURI(trayImagePath)
        }
    }

    companion object {
        val sViewsWithIds = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.sticker_item_layout, 3)
        }
    }
}
