/*
 * Keeps the latest download state for each collection id in statesById, next to stateSubject for
 * live updates. markLoading turns a StickerCollectionEntity and a progress value into a LOADING
 * DownloadingCollection and stores it under the collection id. It then passes an equal Resource to
 * stateSubject. DownloadingSubscribeAction reads the map to replay state and listens on the
 * subject afterwards.
 */
package com.elvalia.stickerlibdata.repository.collection.downloading

import com.elvalia.android_core.data.Status
import com.elvalia.stickerlibdata.data.db.collection.StickerCollectionEntity
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import resource.Resource

class DownloadingCacheController {

    val statesById = ConcurrentHashMap<Int, Resource<DownloadingCollection>>()
    val stateSubject = PublishSubject<Resource<DownloadingCollection>>()

    @Synchronized
    fun markLoading(
        collectionEntity: StickerCollectionEntity,
        downloadProgress: Int
    ) {
        val downloading = DownloadingCollection(
            collectionId = collectionEntity.collectionId,
            isPremium = collectionEntity.isPremium,
            collectionName = collectionEntity.collectionName,
            collectionStickers = collectionEntity.collectionStickers,
            availableAppTypes = collectionEntity.availableAppTypes,
            localeNames = collectionEntity.localeNames,
            progress = downloadProgress,
            totalStickers = collectionEntity.collectionStickers.size
        )

        // insert loading state to map
        statesById[collectionEntity.collectionId] =
            Resource(Status.LOADING, downloading, null)
        // dispatch result
        stateSubject.b(Resource(Status.LOADING, downloading, null))
    }
}
