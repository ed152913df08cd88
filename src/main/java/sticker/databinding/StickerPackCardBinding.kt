/*
 * Binds a sticker pack list entry to a card that shows the pack's tray image, publisher and name.
 * The public constructor builds a five-slot view array with mapBindings, and the private one hands
 * the typed views from it to the base class. setPackMainItem stores the item, marks it dirty and
 * schedules a rebind. executeBindings then copies the pack's fields into the views in one pass.
 */
package sticker.databinding

import androidx.databinding.adapters.TextViewBindingAdapter
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.facebook.drawee.view.SimpleDraweeView
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.ui.stickerpack.main.StickerPackMainItem

class StickerPackCardBinding private constructor(
    bindingComponent: DataBindingComponent,
    root: View,
    bindings: Array<Any?>
) : StickerPackCardBindingBase(
    bindingComponent,
    root,
    bindings[4] as ImageView?,
    bindings[1] as SimpleDraweeView?,
    bindings[3] as TextView?,
    bindings[2] as TextView?
) {
    // 0x1: pack item changed, 0x2: everything invalidated
    var mDirtyFlags: Long = -1

    /**
     * Slot 4 is filled through the iv_more id listed in sViewsWithIds, and the other slots come
     * from the layout's binding tags.
     */
    constructor(bindingComponent: DataBindingComponent, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds)
    )

    init {
        (bindings[0] as CardView).setTag(null)
        trayImage.setTag(null)
        publisherText.setTag(null)
        nameText.setTag(null)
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

    override fun setPackMainItem(packMainItem: StickerPackMainItem?) {
        this.packMainItem = packMainItem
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
            // The flags are taken and zeroed under the lock, so a setPackMainItem call that
            // arrives mid-pass sets a new bit and is bound on the next pass.
            mDirtyFlags = 0L
        }
        val packMainItem = packMainItem
        val packMainItemChanged = dirtyFlags and 0x3L
        var trayImagePath: String? = null
        val publisher: String?
        val name: String?

        if (packMainItemChanged != 0L && packMainItem != null) {
            publisher = packMainItem.stickerPack.publisher
            val context = root.context
            val stickerPack = packMainItem.stickerPack
            // Only a null trayImageFile is checked here. Without a tray file the path stays null,
            // and the image view is given a null URI.
            if (stickerPack.trayImageFile != null) {
                trayImagePath = stickerPack.trayImageFilePath(context)
            }
            name = packMainItem.stickerPack.name
        } else {
            publisher = null
            name = null
        }
        // Unlike the library item binding, a null item still writes here, which clears both texts
        // and the image.
        if (packMainItemChanged != 0L) {
            trayImage.setImageURI(trayImagePath)
            TextViewBindingAdapter.setText(publisherText, publisher)
            TextViewBindingAdapter.setText(nameText, name)
        }
    }

    companion object {
        val sViewsWithIds = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.iv_more, 4)
        }
    }
}
