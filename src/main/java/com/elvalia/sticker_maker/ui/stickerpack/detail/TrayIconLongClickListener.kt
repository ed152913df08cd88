/*
 * A long press on the tray icon sends DELETE_TRAY_ICON and the holder's adapter position to the
 * adapter's action listener.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.view.View
import com.elvalia.sticker_maker.data.sticker.StickerItemActionType

class TrayIconLongClickListener(
    val adapter: StickerAdapter,
    val holder: StickerAdapter.TrayIconViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {

        adapter.actionListener?.invoke(StickerItemActionType.DELETE_TRAY_ICON, holder.bindingAdapterPosition)
        // Returning true consumes the press, so the tray icon's click listener does not also fire.
        return true

    }

}
