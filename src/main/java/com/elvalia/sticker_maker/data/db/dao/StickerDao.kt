/*
 * Room reads and writes of Sticker rows, always filtered by pack_id and ordered by position; the
 * same query comes blocking as a List and observable as LiveData, which re-emits when the table
 * changes.
 */
package com.elvalia.sticker_maker.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.elvalia.sticker_maker.data.sticker.Sticker

@Dao
interface StickerDao {

    // Blocking: the content provider calls it on its own thread.
    @Query("SELECT * FROM Sticker WHERE pack_id = :packId ORDER BY position")
    fun selectAllById(packId: String): List<Sticker>

    @Query("SELECT * FROM Sticker WHERE pack_id = :packId ORDER BY position")
    fun getStickersByPackId(packId: String): LiveData<List<Sticker>>

    @Insert
    suspend fun addSticker(sticker: Sticker)

    @Update
    suspend fun updateSticker(sticker: Sticker)

    @Delete
    suspend fun deleteSticker(sticker: Sticker)
}
