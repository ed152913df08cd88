/*
 * Builds an absolute JSON URL from collection metadata and fetches it through the sticker service.
 * The result is exposed as a Single that succeeds with the collection or fails with an
 * IllegalStateException. Each subscription to the Single sends a new request.
 */
package com.elvalia.stickerlibdata.data.remote.collection

import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata
import com.elvalia.stickerlibdata.data.remote.ServiceProvider
import com.elvalia.stickerlibdata.data.remote.StickerService
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerCollection

import io.reactivex.Single
import io.reactivex.internal.operators.single.SingleCreate

class RemoteCollectionDataSource(private val stickerService: StickerService) {

    /**
     * Fetches a sticker collection from the remote backend by the given collection metadata.
     * This method will load given [RemoteStickerCollection] from the remote content service.
     */
    fun fetchCollection(collectionMetadata: CollectionMetadata): Single<RemoteStickerCollection> {
        return SingleCreate<RemoteStickerCollection> {
            // For example, folder "animals" and id 12 give API_URL + "collection/animals/12.json".
            val url =
                ServiceProvider.API_URL +
                        ServiceProvider.API_DIRECTORY_COLLECTIONS +
                        collectionMetadata.collectionFolderName + "/" + collectionMetadata.collectionId + ".json"

            val observable = stickerService.getCollection(url)
            // A failure is rewrapped as an IllegalStateException that carries only the original
            // message text, not the original throwable as its cause.
            observable.subscribe(
                { result -> it.onSuccess(result) },
                { t -> it.onError(IllegalStateException("Can not fetch stickers: ${t.message}")) }
            )
        }
    }
}
