/*
 * Drives one subscription to the download state of a single collection. When subscribed, b first
 * sends a LOADING placeholder and then replays any entry that statesById holds for collectionId.
 * Only after that does it connect stateSubject to the emitter, filtered by
 * DownloadingPredicateConsumer to that collection id and delivered through a CoreConsumer. Cached
 * state therefore arrives before live updates.
 */
package com.elvalia.stickerlibdata.repository.collection.downloading

import com.elvalia.android_core.data.Status
import com.elvalia.japperlib.core.CoreConsumer
import fd.o_2
import fd.p_2
import io.reactivex.internal.operators.observable.c_2
import resource.Resource

@Suppress("UNCHECKED_CAST")
class DownloadingSubscribeAction(
    private val controller: DownloadingCacheController,
    private val collectionId: Int
) : p_2<Resource<DownloadingCollection>> {
    override fun b(emitter: o_2<Resource<DownloadingCollection>>) {

        val downloading = DownloadingCollection(
            collectionId = -1,
            isPremium = false,
            collectionName = "",
            collectionStickers = arrayListOf(),
            availableAppTypes = arrayListOf(),
            localeNames = arrayListOf(),
            progress = 0,
            totalStickers = 0
        )
        // emit a loading placeholder so immediate subscribers get a value
        emitter.b(Resource(Status.LOADING, downloading, null))

        // replay the cached state of this collection
        controller.statesById
            .filter { it.key == collectionId }
            .forEach { entry ->
                when (entry.value.status) {
                    // The map has one key per collection id, so at most one cached entry reaches
                    // this point. A SUCCESS entry needs non-null data and an ERROR entry needs a
                    // non-null error, or the !! throws NullPointerException.
                    Status.SUCCESS -> emitter.b(Resource(Status.SUCCESS, entry.value.data!!, null))
                    Status.ERROR -> emitter.b(Resource(Status.ERROR, null, entry.value.error!!))
                    Status.LOADING -> emitter.b(Resource(Status.LOADING, entry.value.data, null))
                }
            }

        // now listen for future emissions; disposing the emitter disposes this subscription
        emitter.setDisposable(c_2(
            controller.stateSubject,
            DownloadingPredicateConsumer(0) {
                (it as Resource<DownloadingCollection>).data?.collectionId == collectionId
            }
        ).h(CoreConsumer(1) {
            val resource = it as Resource<DownloadingCollection>
            // A LOADING update keeps its data even when null, while an ERROR update drops any data
            // and forwards only the error.
            when (resource.status) {
                Status.SUCCESS -> emitter.b(Resource(Status.SUCCESS, resource.data!!, null))
                Status.ERROR -> emitter.b(Resource(Status.ERROR, null, resource.error!!))
                Status.LOADING -> emitter.b(Resource(Status.LOADING, resource.data, null))
            }
        }))
    }
}
