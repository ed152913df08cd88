/*
 * A Recorder backed by a Room DAO. Rows read back are passed through f.b to produce
 * FileBoxRecords, while create copies a record field by field into a RecordEntity and inserts it.
 * Deletes are keyed by url. read and updateLastReadTime count rows for the url first, so a url
 * with no row never reaches the single-row query or the update. Every returned stream subscribes
 * on the io scheduler.
 */
package com.elvalia.filebox.recorder.client

import com.bumptech.glide.manager.f
import com.elvalia.filebox.core.FileBoxRecord
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import recording.Recorder

class RoomRecorder(
    private val mapper: f,
    roomDatabase: RecordDatabase
) : Recorder {

    /**
     * The DAO is fetched once at construction and shared by all methods.
     */
    private val roomRecorderDao = roomDatabase.roomRecorderDao()

    override fun readAll(): Single<List<FileBoxRecord>> {
        // Rows are mapped one by one and collected back into a list in the same order. An empty
        // table yields an empty list.
        return roomRecorderDao.getAll().flatMap { recordTableList ->
            Observable.fromIterable(recordTableList).map {
                f.b(it)
            }.toList().subscribeOn(Schedulers.io())
        }.subscribeOn(Schedulers.io())
    }

    override fun delete(record: FileBoxRecord): Completable {
        return roomRecorderDao.delete(record.url).subscribeOn(Schedulers.io())
    }

    override fun deleteAll(records: List<FileBoxRecord>): Completable {
        // Only urls are passed, so records match by url alone. An empty list still calls the DAO.
        return roomRecorderDao.deleteByUrls(records.map {
            it.url
        }).subscribeOn(Schedulers.io())
    }

    fun create(record: FileBoxRecord): Completable {
        return Single.just(record).map {
            // Arguments are positional. Swapping two String fields would still compile but would
            // store values in the wrong columns.
            RecordEntity(
                it.url,
                it.fileName,
                it.encodedFileName,
                it.fileExtension,
                it.filePath,
                it.createdDate,
                it.lastReadTime,
                it.etag,
                it.fileTotalLength
            )
        }.flatMapCompletable { recordTable ->
            roomRecorderDao.insert(recordTable)
        }.subscribeOn(Schedulers.io())
    }

    fun read(url: String): Single<FileBoxRecord> {
        // Counting first means getByUrl is only called when a row exists.
        return roomRecorderDao.countByUrl(url).flatMap { result ->
            if (result > 0) {
                roomRecorderDao.getByUrl(url).map {
                    f.b(it)
                }
            } else {
                // A url with no row yields a record of empty strings and zeros instead of an
                // error.
                Single.just(
                    FileBoxRecord(
                        "",
                        "",
                        "",
                        "",
                        "",
                        0,
                        0,
                        "",
                        0
                    )
                )
            }
        }.subscribeOn(Schedulers.io())
    }

    fun updateLastReadTime(lastReadTime: Long, url: String): Completable {
        // A url with no row completes without touching the table.
        return roomRecorderDao.countByUrl(url).flatMapCompletable {
            if (it > 0) {
                roomRecorderDao.updateLastReadTime(lastReadTime, url)
            } else {
                Completable.complete()
            }
        }.subscribeOn(Schedulers.io())
    }
}
