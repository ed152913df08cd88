/*
 * Dialog handler that deletes the activity's current pack and closes the activity only once the
 * view model's delete callback runs.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.content.DialogInterface

class DeletePackDialogListener(val activity: StickerPackDetailActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

        activity.stickerPack?.let { pack ->

            activity.run {

                stickerPackDetailViewModel.delete(pack) {
                    finish()
                }

            }

        }

    }

}
