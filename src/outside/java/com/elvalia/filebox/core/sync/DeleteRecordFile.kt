/*
 * Removes one record from the recorder and, only once that completes, runs an io-scheduled step
 * built from the record's filePath. If the recorder delete fails, the file step never runs and the
 * error goes downstream.
 */
package com.elvalia.filebox.core.sync

import androidx.fragment.app.e_2
import com.elvalia.filebox.core.FileBoxRecord
import io.reactivex.Completable
import io.reactivex.internal.operators.completable.CompletableCreate
import io.reactivex.schedulers.Schedulers
import java.io.File

internal class DeleteRecordFile(
    private val syncController: SyncController
) : (FileBoxRecord) -> Completable {

    override operator fun invoke(record: FileBoxRecord): Completable {
        return syncController.recorder.delete(record)
            .andThen(CompletableCreate(e_2(12, File(record.filePath))).subscribeOn(Schedulers.io()))
    }
}
