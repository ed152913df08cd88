/*
 * Dialog handler that blanks the current pack's tray image file, bumps its image data version and
 * saves the pack through the detail view model.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.content.DialogInterface

class ClearTrayImageDialogListener(val activity: StickerPackDetailActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

        with(activity) {
            // Does nothing when no pack is loaded.
            stickerPack?.let {
                it.trayImageFile = ""
                it.image_data_version = it.image_data_version.inc()
                stickerPackDetailViewModel.update(it)
            }
        }

    }
}
