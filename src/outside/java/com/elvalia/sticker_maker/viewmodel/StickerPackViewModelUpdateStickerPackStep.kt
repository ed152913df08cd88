/*
 * Updates a pack by passing it to the repository's insertStickerPack, suspending until that
 * returns.
 */
package com.elvalia.sticker_maker.viewmodel

import app.stickers.core.model.StickerPackInfo
import app.stickers.core.viewmodel.StickerPackViewModel

suspend fun StickerPackViewModel.updateStickerPackStep(stickerPack: StickerPackInfo) {
    stickerPackRepository.insertStickerPack(stickerPack)
}
