/*
 * Room row for one sticker collection; its list fields are stored as JSON text through
 * StickerCollectionTypeConverter, and download state is kept as an Int flag.
 */
package com.elvalia.stickerlibdata.data.db.collection

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.elvalia.stickerlibdata.data.StickerCollection
import com.elvalia.stickerlibdata.data.remote.model.LocaleName

@Entity(tableName = "sticker_collection")
@TypeConverters(StickerCollectionTypeConverter::class)
class StickerCollectionEntity(
    @PrimaryKey override val collectionId: Int,
    override val isPremium: Boolean,
    val collectionName: String,
    var collectionStickers: List<LocalSticker>,
    var availableAppTypes: List<String>,
    val localeNames: List<LocaleName>,
    var isDownloaded: Int
) : StickerCollection {

    companion object {
        /**
         * Placeholder with id -1, no stickers and isDownloaded 0, so isStickersDownloaded returns
         * false.
         */
        fun empty(): StickerCollectionEntity {
            return StickerCollectionEntity(
                -1,
                false,
                "",
                arrayListOf(),
                arrayListOf(),
                arrayListOf(),
                0
            )
        }
    }

    /**
     * Only the value 1 counts as downloaded; 0 or any other number reads as not downloaded.
     */
    fun isStickersDownloaded(): Boolean {
        return isDownloaded == 1
    }
}
