/*
 * Turns a Throwable into an empty RemoteStickerCollection, after clearing the collection's cached
 * fetch state in the repository's fetchingCacheController and giving that controller an ERROR
 * Resource that carries FETCH_ERROR data and the throwable.
 */
package com.elvalia.stickerlibdata.repository.collection

import com.elvalia.android_core.data.Status
import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerCollection
import id.d_2
import resource.Resource

class CollectionErrorFallback(
    private val repository: StickerCollectionRepository,
    private val collectionMetadata: CollectionMetadata
) : d_2<Throwable, RemoteStickerCollection> {
    override fun apply(it: Throwable): RemoteStickerCollection {
        val fetchingCacheController = repository.fetchingCacheController
        val collectionId = collectionMetadata.collectionId
        // drop the cached state and publish the error for this collection
        synchronized(fetchingCacheController) {
            // Holding the controller's monitor keeps the removal and the ERROR Resource together
            // for any code that locks the same controller.
            val collectionData = CollectionData(collectionId, CollectionDataFetchState.FETCH_ERROR)
            fetchingCacheController.statesById.remove(collectionId)
            fetchingCacheController.stateSubject.b(Resource(Status.ERROR, collectionData, it))
        }

        return RemoteStickerCollection.empty()
    }
}
