/*
 * Turns a list of records into an Observable that emits each record in list order and then
 * completes. An empty list just completes.
 */
package com.elvalia.filebox.core.sync

import com.elvalia.filebox.core.FileBoxRecord
import io.reactivex.Observable

internal object DeleteOldRecordsToObservable : (List<FileBoxRecord>) -> Observable<FileBoxRecord> {
    override fun invoke(records: List<FileBoxRecord>): Observable<FileBoxRecord> = Observable.fromIterable(records)
}
