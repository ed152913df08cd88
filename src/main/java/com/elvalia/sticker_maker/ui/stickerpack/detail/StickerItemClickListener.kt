/*
 * Turns a tap on a sticker slot into DELETE_ICON when the holder has a bound sticker and ADD_ICON
 * otherwise. Either way it passes stickerPosition, the row index saved at bind time.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.view.View
import com.elvalia.sticker_maker.data.sticker.StickerItemActionType

class StickerItemClickListener(val holder: StickerAdapter.StickerViewHolder, val adapter: StickerAdapter) : View.OnClickListener {

    override fun onClick(view: View) {

        if (holder.sticker != null) {
            // delete icon
            adapter.actionListener?.invoke(StickerItemActionType.DELETE_ICON, holder.stickerPosition)
        } else {
            // add icon
            adapter.actionListener?.invoke(StickerItemActionType.ADD_ICON, holder.stickerPosition)
        }

    }

}
