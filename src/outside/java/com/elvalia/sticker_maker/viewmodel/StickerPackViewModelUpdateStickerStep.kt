/*
 * Updates one sticker by handing an UpdateStickerCallable to DatabaseCoroutines, which needs the
 * concrete DAO's database.
 */
package com.elvalia.sticker_maker.viewmodel

import app.stickers.core.dao.StickerDaoImpl
import app.stickers.core.dao.UpdateStickerCallable
import app.stickers.core.model.Sticker
import app.stickers.core.viewmodel.StickerPackViewModel
import support.persistence.DatabaseCoroutines

suspend fun StickerPackViewModel.updateStickerStep(sticker: Sticker) {
    // Runs the update in a transaction on the DAO's database.
    val stickerDao = stickerPackRepository.stickerDao as StickerDaoImpl
    // If the repository's DAO is not a StickerDaoImpl, the cast above throws ClassCastException
    // first.
    DatabaseCoroutines.execute(stickerDao.database, true, UpdateStickerCallable(stickerDao, sticker))
}
