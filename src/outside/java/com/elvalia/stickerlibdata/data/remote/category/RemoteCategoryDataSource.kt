/*
 * Wraps the service's category request in an Observable that emits an empty list first, then
 * either the fetched categories followed by completion, or an error. The inner request is
 * subscribed inside the create block, so each subscriber starts its own request.
 */
package com.elvalia.stickerlibdata.data.remote.category

import com.elvalia.stickerlibdata.data.remote.StickerService
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerCategory

import io.reactivex.Observable
import io.reactivex.internal.operators.observable.ObservableCreate

class RemoteCategoryDataSource(private val stickerService: StickerService) {

    fun fetchStickerCategories(): Observable<List<RemoteStickerCategory>> {
        // Subscribers always receive the empty list before any data, even when the request later
        // fails.
        return ObservableCreate<List<RemoteStickerCategory>> { emitter ->
            // emit an empty list first
            emitter.onNext(arrayListOf())

            try {
                // get categories
                val observable = stickerService.getStickerCategories()
                // Results and errors are forwarded only while the outer emitter is not disposed,
                // so results that arrive after the downstream unsubscribes are dropped.
                observable.subscribe(
                    { result ->

                        if (!emitter.isDisposed) {
                            // send to observable
                            emitter.onNext(result)

                            // notify that data fetching has been completed
                            emitter.onComplete()
                        }
                    },
                    { t ->
                        if (!emitter.isDisposed) {
                            emitter.onError(t)
                        }
                    }
                )
            } catch (e: Exception) {
                // Catches exceptions thrown synchronously while creating or subscribing to the
                // request and sends them down the same onError path.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }
        }
    }
}
