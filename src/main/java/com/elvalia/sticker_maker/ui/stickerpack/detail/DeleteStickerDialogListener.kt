/*
 * Dialog handler that deletes the given sticker, then bumps the current pack's data version
 * through the view model.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.content.DialogInterface
import com.elvalia.sticker_maker.data.sticker.Sticker

class DeleteStickerDialogListener(
    val activity: StickerPackDetailActivity,
    val sticker: Sticker?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

        activity.run {

            sticker?.let { s ->
                stickerPackDetailViewModel.delete(s)
            }

            // Runs even when sticker is null, so the version still increments.
            stickerPack?.run {
                stickerPackDetailViewModel.incrementDataVersion(this)
            }

        }

    }

}
