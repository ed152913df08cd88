/*
 * Room access to StickerPack rows: each read exists as a blocking call and as a LiveData that
 * re-queries when the table changes, with lists ordered by created_date; writes are suspend
 * functions that Room runs off the main thread.
 */
package com.elvalia.sticker_maker.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.elvalia.sticker_maker.data.sticker.StickerPack

@Dao
interface StickerPackDao {

    // Blocking: the content provider calls these on its own thread.
    @Query("SELECT * FROM StickerPack ORDER BY created_date")
    fun selectAll(): List<StickerPack>

    /**
     * Returns null when no row has that identifier.
     */
    @Query("SELECT * FROM StickerPack WHERE identifier = :identifier")
    fun selectById(identifier: String): StickerPack?

    @Query("SELECT * FROM StickerPack ORDER BY created_date")
    fun getStickerPacks(): LiveData<List<StickerPack>>

    @Query("SELECT * FROM StickerPack WHERE identifier = :identifier")
    fun getStickerPackByIdentifier(identifier: String): LiveData<StickerPack>

    @Insert
    suspend fun insertStickerPack(stickerPack: StickerPack)

    @Update
    suspend fun updateStickerPack(stickerPack: StickerPack)

    @Delete
    suspend fun deleteStickerPack(stickerPack: StickerPack)

    /**
     * Stores version as given rather than adding one, so the caller passes the next number, such
     * as 3 when it was 2.
     */
    @Query("UPDATE StickerPack SET image_data_version = :version WHERE identifier = :identifier")
    suspend fun incrementDataVersion(identifier: String, version: Int)
}
