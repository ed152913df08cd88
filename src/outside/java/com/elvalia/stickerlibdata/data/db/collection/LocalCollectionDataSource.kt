/*
 * Wraps StickerCollectionDao calls in RxJava types. Both read streams push a placeholder at once,
 * then forward each DAO emission, and hand the inner subscription to setDisposable so cancelling
 * downstream also disposes the DAO subscription. Writes run their DAO call synchronously on
 * whichever thread subscribes.
 */
package com.elvalia.stickerlibdata.data.db.collection

import com.elvalia.android_core.data.Status
import com.elvalia.stickerlibdata.data.StickerCollection
import d9.Resource
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class LocalCollectionDataSource(
    private val stickerCollectionDao: StickerCollectionDao
) {

    /**
     * Emitting an empty list first gives subscribers a value before the query answers; LATEST
     * backpressure drops older id lists when the subscriber lags.
     */
    fun getDownloadedStickerCollectionIds(): Flowable<List<Int>> {
        return Flowable.create({ emitter: FlowableEmitter<List<Int>> ->
            //emit an empty list first
            emitter.onNext(arrayListOf())
            // Because the query is subscribed on the io scheduler, later id lists arrive on an io
            // thread.
            val downloadedStickerCollectionIds =
                stickerCollectionDao.getDownloadedStickerCollectionIds()
                    .subscribeOn(Schedulers.io())

            emitter.setDisposable(downloadedStickerCollectionIds.subscribe { collectionIds: List<Int> ->
                emitter.onNext(collectionIds)
            })
        }, BackpressureStrategy.LATEST)
    }

    /**
     * Inserts Sticker Collection to db
     */
    fun saveCollection(collectionEntity: StickerCollectionEntity): Single<Int> {
        // Emits the id already held by the entity, not anything the insert returns; a throw from
        // the DAO reaches the subscriber as onError through Single.create.
        return Single.create { emitter ->
            //insert collection
            stickerCollectionDao.insertCollection(collectionEntity)
            emitter.onSuccess(collectionEntity.collectionId)
        }
    }

    /**
     * Gets sticker collection from db
     */
    fun getStickerCollection(collectionId: Int): Flowable<Resource<StickerCollection>> {
        // The placeholder is an empty entity with collectionId -1 under Status.SUCCESS, so callers
        // can tell it from real data only by that id.
        return Flowable.create({ emitter ->
            //send an empty collection first
            val collectionLoading =
                Resource<StickerCollection>(
                    Status.SUCCESS,
                    StickerCollectionEntity.empty(),
                    null
                )
            emitter.onNext(collectionLoading)

            //get collection result from db
            emitter.setDisposable(stickerCollectionDao.getStickerCollection(collectionId).subscribe {
                val collectionResource = Resource<StickerCollection>(
                    Status.SUCCESS, it, null
                )
                emitter.onNext(collectionResource)
            })
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Removes sticker collection from db
     */
    fun removeStickerCollection(collectionId: Int): Completable {
        return Completable.create { emitter ->
            stickerCollectionDao.clearStickerCollection(collectionId)
            emitter.onComplete()
        }
    }
}
