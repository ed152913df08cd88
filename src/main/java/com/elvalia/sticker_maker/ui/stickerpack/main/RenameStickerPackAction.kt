/*
 * Two-string callback that sets a sticker pack's name and publisher and then saves the pack
 * through the activity's view model.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import androidx.lifecycle.viewModelScope
import com.elvalia.sticker_maker.data.sticker.StickerPack
import kotlinx.coroutines.launch

class RenameStickerPackAction(private val stickerPack: StickerPack, private val activity: MainActivity) : (String, String) -> Unit {
    override fun invoke(name: String, author: String) {
        // The fields change on this same instance first, so updateStickerPack receives the new
        // values.
        stickerPack.name = name
        stickerPack.publisher = author

        activity.viewModel.run {
            viewModelScope.launch {
                updateStickerPack(stickerPack)
            }.invokeOnCompletion { }
        }
    }
}
