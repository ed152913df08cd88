/*
 * Removes all of the sync data's records from the recorder in one call, then runs a completable
 * built from the sync data's files on the io scheduler. If the record removal fails, the file step
 * is skipped. The outer subscribeOn also moves subscription to the recorder step onto io.
 */
package com.elvalia.filebox.core.sync

import io.reactivex.Completable
import io.reactivex.internal.operators.completable.CompletableCreate
import io.reactivex.schedulers.Schedulers
import syncdata.SyncData
import tasks.CompletableTask

internal class SyncRecordsAndFiles(
    private val syncController: SyncController
) : (SyncData) -> Completable {

    override operator fun invoke(listResult: SyncData): Completable {
        return syncController.recorder.deleteAll(listResult.records)
            .andThen(CompletableCreate(CompletableTask(6, listResult.files)).subscribeOn(Schedulers.io())).subscribeOn(Schedulers.io())
    }
}
