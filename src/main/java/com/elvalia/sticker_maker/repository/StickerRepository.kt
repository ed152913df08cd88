/*
 * Wraps the two DAOs' blocking queries so callers on a background thread get plain results;
 * getStickerPack gives null for an unknown id, and getStickers gives an empty list.
 */
package com.elvalia.sticker_maker.repository

import com.elvalia.sticker_maker.data.db.StickerDatabase
import com.elvalia.sticker_maker.data.sticker.Sticker
import com.elvalia.sticker_maker.data.sticker.StickerPack

/**
 * Blocking reads for the content provider; screens use the DAOs of [database] directly.
 */
class StickerRepository(val database: StickerDatabase) {

    fun getStickerPack(identifier: String): StickerPack? =
        database.stickerPackDao().selectById(identifier)

    fun getStickerPacks(): List<StickerPack> = database.stickerPackDao().selectAll()

    fun getStickers(identifier: String): List<Sticker> =
        database.stickerDao().selectAllById(identifier)
}
