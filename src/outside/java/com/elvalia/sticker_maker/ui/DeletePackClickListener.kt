/*
 * Delete-pack confirm listener: if the activity holds a pack, it asks the view model to delete it
 * and finishes the activity in the completion callback.
 */
package com.elvalia.sticker_maker.ui

import android.content.DialogInterface

class DeletePackClickListener internal constructor(private val activity: StickerPackDetailActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.stickerPack?.let { stickerPack ->
            activity.viewModel?.delete(stickerPack) { activity.finish() }
        }
    }
}
