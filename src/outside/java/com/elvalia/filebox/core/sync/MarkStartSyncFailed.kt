/*
 * An error callback that ignores the Throwable and sets startSyncFailed on the controller. It
 * never resets the flag.
 */
package com.elvalia.filebox.core.sync

internal class MarkStartSyncFailed(
    private val syncController: SyncController
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        syncController.startSyncFailed = true
    }
}
