/*
 * Wraps the service's market-item request in an Observable that emits an empty list first and then
 * the remote list. Subscribing calls emitRemoteMarketItems. It subscribes to the service stream
 * and passes on that stream's first value and then completes, or passes on its error. Each of
 * these steps is skipped once the downstream emitter is disposed.
 */
package com.elvalia.stickerlibdata.data.remote.market

import com.elvalia.stickerlibdata.data.remote.StickerService
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerMarketItem
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class RemoteMarketDataSource(private val stickerService: StickerService) {

    fun fetchRemoteMarketItems(): Observable<List<RemoteStickerMarketItem>> {
        return Observable.create { emitter: ObservableEmitter<List<RemoteStickerMarketItem>> ->
            emitRemoteMarketItems(emitter)
        }
    }

    private fun emitRemoteMarketItems(emitter: ObservableEmitter<List<RemoteStickerMarketItem>>) {
        // An empty list is emitted first so subscribers have a value before the remote result arrives
        emitter.onNext(arrayListOf<RemoteStickerMarketItem>())

        try {
            // If getRemoteStickerMarketItems throws synchronously, the catch below turns that into
            // onError.
            stickerService.getRemoteStickerMarketItems().subscribe({
                if (!emitter.isDisposed) {
                    emitter.onNext(it)
                    // Completing here means a subscriber sees at most two lists: the empty one and
                    // this one.
                    emitter.onComplete()
                }
            }, {
                if (!emitter.isDisposed) {
                    emitter.onError(it)
                }
            })
        } catch (ex: Exception) {
            if (!emitter.isDisposed) {
                emitter.onError(ex)
            }
        }
    }
}
