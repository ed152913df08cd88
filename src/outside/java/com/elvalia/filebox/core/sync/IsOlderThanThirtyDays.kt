/*
 * A predicate that is true when a record was last read more than 30 days before the supplied
 * current time.
 */
package com.elvalia.filebox.core.sync

import com.elvalia.filebox.core.FileBoxRecord
import java.util.concurrent.TimeUnit

internal class IsOlderThanThirtyDays(private val currentTimeInMillis: Long) : (FileBoxRecord) -> Boolean {
    override fun invoke(record: FileBoxRecord): Boolean {
        // The comparison is strict. A difference of exactly 2,592,000,000 ms, which is 30 days,
        // gives false.
        return currentTimeInMillis - record.lastReadTime > TimeUnit.DAYS.toMillis(30)
    }
}
