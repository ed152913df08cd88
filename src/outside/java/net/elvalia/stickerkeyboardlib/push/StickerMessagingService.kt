/*
 * Handles incoming Firebase push messages, and acts only when the data payload's KEYBOARD_STATE
 * entry equals RESET. In that case it clears the sticker keyboard preferences at once, then clears
 * the sticker database on an IO thread and reports any failure through the error reporter. Token
 * refreshes are ignored.
 */
package net.elvalia.stickerkeyboardlib.push

import androidx.activity.LyrebirdErrorReporter
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.elvalia.stickerlibdata.data.db.DBServiceLocator
import com.elvalia.stickerlibdata.data.db.clearStickerDatabase
import com.elvalia.stickerlibdata.data.preferences.StickerKeyboardPreferences
import disposable.safeDispose
import io.reactivex.internal.observers.CallbackCompletableObserver
import io.reactivex.schedulers.Schedulers

class StickerMessagingService : FirebaseMessagingService() {

    /**
     * Holds the subscription of the latest database clear so its error callback can dispose it;
     * each RESET message overwrites it.
     */
    private var deleteObserver: CallbackCompletableObserver? = null

    companion object {
        const val DEFAULT_ID = 0
    }

    override fun onNewToken(token: String) {
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        if (data.isNotEmpty()) {
            val message = remoteMessage.data["KEYBOARD_STATE"]
            // A missing key gives null here, so messages without RESET fall through and do
            // nothing.
            if (message == "RESET") {
                val stickerKeyboardPreferences = StickerKeyboardPreferences(this)
                val stickerDatabase = DBServiceLocator.getDatabase(this)
                // Preferences are cleared synchronously, before the database work is even
                // subscribed.
                stickerKeyboardPreferences.clearAllData()
                val completable =
                    stickerDatabase.clearStickerDatabase()
                // Both the clear and its callbacks run on the IO scheduler, so nothing here blocks
                // the main thread.
                deleteObserver =
                    completable
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribeWith(CallbackCompletableObserver(
                            { e ->
                                LyrebirdErrorReporter.errorReporterListener?.report(Throwable("Error while deleting all database. ${e.message}"))
                                deleteObserver.safeDispose()
                            },{

                            }))
            }
        }
    }

}
