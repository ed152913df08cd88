/*
 * Suspends while the view model's repository deletes the given sticker pack.
 */
package com.elvalia.sticker_maker.viewmodel

import app.stickers.core.model.StickerPackInfo
import app.stickers.core.viewmodel.StickerPackViewModel

suspend fun StickerPackViewModel.deleteStickerPackStep(stickerPack: StickerPackInfo) {
    stickerPackRepository.deleteStickerPack(stickerPack)
}
