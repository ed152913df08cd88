package com.elvalia.stickerlibdata.repository.collection.downloading

import com.elvalia.stickerlibdata.data.StickerCollection
import com.elvalia.stickerlibdata.data.db.collection.LocalSticker
import com.elvalia.stickerlibdata.data.remote.model.LocaleName

// this class used for marking the ongoing download process
data class DownloadingCollection(
    override val collectionId: Int,
    override val isPremium: Boolean,
    val collectionName: String,
    val collectionStickers: List<LocalSticker>,
    val availableAppTypes: List<String>,
    val localeNames: List<LocaleName>,

    val progress: Int,
    val totalStickers: Int
) : StickerCollection
