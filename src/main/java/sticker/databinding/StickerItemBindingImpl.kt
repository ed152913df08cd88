/*
 * Binds one sticker slot. setStickerItem records the item and sets a dirty bit. executeBindings
 * later takes and clears the flags and, when either bit is set, picks which state view shows and
 * what the SimpleDraweeView loads. mDirtyFlags is shared by the setter, invalidateAll and the bind
 * pass, so every read and write of it holds this binding's lock.
 */
package sticker.databinding

import android.text.TextUtils
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.facebook.drawee.view.SimpleDraweeView
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerItemViewState

/**
 * There are five slots: 0 the root layout, 1 the empty state, 2 the sticker image, 3 the filled
 * state and 4 the image container.
 */
class StickerItemBindingImpl private constructor(
    bindingComponent: DataBindingComponent,
    root: View,
    bindings: Array<Any?>
) : StickerItemBinding(
    bindingComponent,
    root,
    bindings[3] as View?,
    bindings[4] as FrameLayout?,
    bindings[2] as SimpleDraweeView?,
    bindings[1] as View?,
    bindings[0] as ConstraintLayout?
) {
    // 0x1: sticker item changed, 0x2: everything invalidated
    var mDirtyFlags: Long = -1

    /**
     * Maps the inflated tree into the five slots listed above and passes the array to the primary
     * constructor, which casts each slot into the base class fields.
     */
    constructor(bindingComponent: DataBindingComponent, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds)
    )

    /**
     * Property initialisers and init blocks run in declaration order, so mDirtyFlags already holds
     * -1 here. The 0x2 that invalidateAll writes at the end is the value that stays.
     */
    init {
        filledStateView.setTag(null)
        stickerImage.setTag(null)
        emptyStateView.setTag(null)
        rootLayout.setTag(null)
        // Lets DataBindingUtil.getBinding find this binding from the slot's root view, which is
        // how the tests reach it.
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

    /**
     * Accepts null. The next bind pass then sets both state views to visibility 0 and leaves the
     * image path null.
     */
    override fun setStickerItem(stickerItem: StickerItemViewState?) {
        this.stickerItem = stickerItem
        synchronized(this) {
            // The new bit is ORed in, so a pending full invalidate (0x2) survives. executeBindings
            // treats either bit the same way.
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyChange()
        super.requestRebind()
    }

    override fun executeBindings() {
        var dirtyFlags: Long = 0
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            // The flags are cleared inside the lock. A setter call that lands during this pass
            // sets a fresh bit and gets its own rebind, so it is not lost.
            mDirtyFlags = 0L
        }
        val stickerItem = stickerItem
        // 0x3 is the item bit 0x1 or the full-invalidate bit 0x2.
        val stickerItemChanged = dirtyFlags and 0x3L
        var imagePath: String? = null
        var filledStateVisibility = 0
        var emptyStateVisibility = 0

        // Example: if the sticker's imageFileName is "a.webp", filled is 0, empty is 8 and
        // imagePath comes from iconPath(context). If the item's sticker is null, filled is 8,
        // empty stays 0 and imagePath is "".
        if (stickerItemChanged != 0L && stickerItem != null) {
            // For a non-null item exactly one state view is visible. A non-empty image file name
            // shows the filled view. A null sticker or an empty name shows the empty view. A null
            // item leaves both visible.
            filledStateVisibility = if (!TextUtils.isEmpty(stickerItem.sticker?.imageFileName)) 0 else 8
            val imageFileName = stickerItem.sticker?.imageFileName
            if (!TextUtils.isEmpty(imageFileName)) {
                emptyStateVisibility = 8
            }
            val context = root.context
            // A missing sticker or icon path becomes an empty string. Only a null item passes null
            // to the image.
            imagePath = stickerItem.sticker?.iconPath(context) ?: ""
        }
        // When neither bit is set, the views keep whatever an earlier pass gave them.
        if (stickerItemChanged != 0L) {
            filledStateView.visibility = filledStateVisibility
            stickerImage.setImageURI(imagePath)
            emptyStateView.visibility = emptyStateVisibility
        }
    }

    companion object {
        val sViewsWithIds = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.image_container, 4)
        }
    }
}
