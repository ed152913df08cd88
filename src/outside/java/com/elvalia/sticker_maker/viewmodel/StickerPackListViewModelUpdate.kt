/*
 * Saves changes to a sticker pack through the repository on a background IO coroutine, returning
 * the launched Job.
 */
package com.elvalia.sticker_maker.viewmodel

import androidx.lifecycle.viewModelScope

import com.elvalia.sticker_maker.model.StickerPackInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun StickerPackListViewModel.update(stickerPack: StickerPackInfo) =
    viewModelScope.launch(Dispatchers.IO) { repository.updateStickerPack(stickerPack) }
