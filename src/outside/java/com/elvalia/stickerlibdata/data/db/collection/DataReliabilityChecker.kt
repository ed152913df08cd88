package com.elvalia.stickerlibdata.data.db.collection

import android.util.Log
import androidx.activity.LyrebirdErrorReporter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.File

/**
 * The class that is responsible of checking the reliablity of the room data.
 *
 * A downloaded collection with a sticker file missing from the cache directory is reported as not reliable.
 *
 */
class DataReliabilityChecker(private val stickerCollectionDao: StickerCollectionDao) {

    /**
     * Checks whether every sticker file of a downloaded collection exists in the cache.
     *
     * @return false if the collection is downloaded and one of its sticker files is missing, else true
     */
    private fun isCollectionStickersExistInCache(collectionData: StickerCollectionEntity): Boolean {
        val isAllRequiredFilesExistInCache =
            if (collectionData.isStickersDownloaded()) {
                (0 until collectionData.collectionStickers.size).forEach { index ->
                    val sticker = collectionData.collectionStickers[index]
                    // The return is non-local: it leaves isCollectionStickersExistInCache at the
                    // first missing file, not just the forEach lambda.
                    if (!File(sticker.filePath).exists()) {
                        return false
                    }
                }
                true
            } else {
                // A collection not marked downloaded has no files to check, so it counts as
                // reliable.
                true
            }

        return isAllRequiredFilesExistInCache
    }

    /**
     * Emits true unless the collection is stored, marked downloaded and missing a sticker file.
     */
    fun isCollectionReliable(collectionId: Int): Single<Boolean> {
        return Single.create { emitter: SingleEmitter<Boolean> ->
            if (stickerCollectionDao.isCollectionExist(collectionId) > 0) {
                // Only the first emission is used, so the Single answers once; an empty source
                // errors.
                stickerCollectionDao.getStickerCollection(collectionId)
                    .firstOrError()
                    .subscribe(
                        { collectionData: StickerCollectionEntity ->
                            if (isCollectionStickersExistInCache(collectionData)) {
                                emitter.onSuccess(true)
                            } else {
                                emitter.onSuccess(false)
                            }
                        },
                        { throwable: Throwable ->
                            if (LyrebirdErrorReporter.errorReporterListener == null) {
                                Log.e(
                                    "LyrebirdErrorReporter",
                                    "Did you forgot to call LyrebirdErrorReporter.setErrorReporterListener() in your application?"
                                )
                            }
                            LyrebirdErrorReporter.errorReporterListener?.onError(throwable)
                            emitter.onError(throwable)
                        })
            } else {
                // A collection absent from the database is reported reliable.
                emitter.onSuccess(true)
            }
        }
    }
}
