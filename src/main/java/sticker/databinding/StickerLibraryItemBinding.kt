/*
 * Binds one sticker library entry to a single image view by reading the item's file into bytes and
 * showing it as a decoded bitmap. Setting the item or invalidating the binding sets a dirty bit
 * and asks for a rebind. executeBindings later takes and clears those bits under a lock, and
 * redraws only if a bit was set.
 */
package sticker.databinding

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.ui.stickerlibrary.StickerLibraryItem
import app.ui2.readUriBytes
import java.io.File

class StickerLibraryItemBinding(bindingComponent: DataBindingComponent, root: View) :
    StickerLibraryItemBindingBase(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0] as ImageView?
    ) {
    // 0x1: library item changed, 0x2: everything invalidated
    var mDirtyFlags: Long = -1

    init {
        libraryImage.setTag(null)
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

    override fun setLibraryItem(libraryItem: StickerLibraryItem?) {
        this.libraryItem = libraryItem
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
            // Reading and clearing the flags in one locked step keeps a setter call made during
            // binding: it leaves a fresh bit and a new rebind instead of being lost.
            mDirtyFlags = 0L
        }
        val libraryItem = libraryItem
        // The mask covers both bits, so either setLibraryItem (0x1) or invalidateAll (0x2) is
        // enough to reload the image.
        val libraryItemChanged = dirtyFlags and 0x3L
        val path: String? = if (libraryItemChanged != 0L && libraryItem != null) {
            libraryItem.path
        } else {
            null
        }

        // With no item there is no file to show, and the view is left as it is.
        if (libraryItemChanged != 0L && path != null) {
            val uri = Uri.fromFile(File(path)).toString()
            val context = libraryImage.context
            val bytes = context.readUriBytes(uri)
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and the view
            // then receives a null bitmap.
            libraryImage.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        }
    }
}
