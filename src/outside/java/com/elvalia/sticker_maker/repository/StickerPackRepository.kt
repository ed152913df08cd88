/*
 * Wraps the sticker pack and sticker DAOs from StickerDatabase so callers can read and change
 * packs. Inserts and deletes are suspend calls that go through the DAO's transaction methods,
 * while the Sync readers block the calling thread until a query run on Dispatchers.IO returns.
 * Packs are observed through a LiveData obtained once at construction.
 */
package com.elvalia.sticker_maker.repository

import android.content.Context
import androidx.lifecycle.LiveData
import com.elvalia.sticker_maker.db.StickerDatabase
import sticker.maker.data.dao.StickerDao
import sticker.maker.data.dao.StickerPackDao
import sticker.maker.data.model.Sticker
import sticker.maker.data.model.StickerPackInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class StickerPackRepository(context: Context) {
    var stickerPackDao: StickerPackDao

    var stickerDao: StickerDao

    /**
     * Assigned once in init, so every observer of this repository shares the same LiveData.
     */
    var stickerPacks: LiveData<List<StickerPackInfo>>

    init {
        val db = StickerDatabase.getInstance(context)
        stickerPackDao = db.stickerPackDao()
        stickerDao = db.stickerDao()
        stickerPacks = runBlocking {
            stickerPackDao.getStickerPacksLiveData()
        }
    }
    suspend fun insertStickerPack(stickerPack: StickerPackInfo) {
        return stickerPackDao.insertInTransaction(stickerPack)
    }

    fun getStickerPackSync(identifier: String): StickerPackInfo? {
        return runBlocking {
            // The query runs on Dispatchers.IO while runBlocking holds the caller's thread until
            // await returns the pack or null.
            GlobalScope.async(Dispatchers.IO) {
                stickerPackDao.getStickerPack(identifier)
            }.await()
        }
    }

    fun getStickersByPackIdSync(identifier: String): List<Sticker> {
        return runBlocking {
            GlobalScope.async(Dispatchers.IO) {
                stickerDao.getStickersByPackId(identifier)
            }.await()
        }
    }

    fun getStickerPacksSync(): List<StickerPackInfo> {
        return runBlocking {
            GlobalScope.async(Dispatchers.IO) {
                stickerPackDao.getStickerPacks()
            }.await()
        }
    }

    suspend fun deleteStickerPack(stickerPack: StickerPackInfo) {
        stickerPackDao.deleteInTransaction(stickerPack)
    }
}
