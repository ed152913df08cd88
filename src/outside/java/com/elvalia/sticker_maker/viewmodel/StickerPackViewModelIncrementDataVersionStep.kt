/*
 * Raises a pack's data version by one in the database, using a callable run through
 * DatabaseCoroutines on the concrete pack DAO's database.
 */
package com.elvalia.sticker_maker.viewmodel

import app.stickers.core.dao.StickerPackDaoImpl
import app.stickers.core.dao.UpdateDataVersionCallable
import app.stickers.core.model.StickerPackInfo
import app.stickers.core.viewmodel.StickerPackViewModel
import support.persistence.DatabaseCoroutines

suspend fun StickerPackViewModel.incrementDataVersionStep(stickerPack: StickerPackInfo) {
    // Stores the next data version in a transaction on the DAO's database.
    val stickerPackDao = stickerPackRepository.stickerPackDao as StickerPackDaoImpl
    // The new value comes from the passed pack's dataVersion, so a pack holding 3 stores 4 under
    // its identifier; a non-StickerPackDaoImpl DAO fails at the cast.
    DatabaseCoroutines.execute(
        stickerPackDao.database,
        true,
        UpdateDataVersionCallable(
            stickerPackDao,
            stickerPack.dataVersion + 1,
            stickerPack.identifier
        )
    )
}
