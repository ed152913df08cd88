/*
 * Sends events and user data to Firebase Analytics and keeps two pieces of local state: a launch
 * counter in private preferences, bumped by initialize, and the last user id. Both dispatch and
 * sendEvent end in log, which turns the parameter map into a Bundle.
 */
package net.elvalia.analyticslib.eventbox

import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * EventBox's backend and delegate for ReporterType.FIREBASE: every event goes to Firebase
 * Analytics under its name, with its parameters.
 */
internal class FirebaseEventReporter(private val context: Context) : EventBoxBackend, EventBoxDelegate {
    private val userId = MutableStateFlow<String?>(null)
    private var session = 0

    /** Counts this start of the app as one more session. */
    override fun initialize() {
        val preferences = context.getSharedPreferences("eventbox", Context.MODE_PRIVATE)
        // The first launch reads 0 and stores 1; the next stores 2, and so on.
        session = preferences.getInt("session", 0) + 1
        preferences.edit().putInt("session", session).apply()
    }

    override fun dispatch(event: Event) = log(event.name, event.data)

    override fun sendEvent(event: EventRequest) = log(event.name, event.attributes)

    override fun getUserId(): Flow<String?> = userId

    override fun sendUserData(data: UserData) {
        userId.value = data.userId
        FirebaseAnalytics.getInstance(context).setUserId(data.userId)
    }

    override fun updateUserProperties(data: Map<String, Any?>) {
        for ((name, value) in data) {
            // A null value is passed as null; other values become their toString.
            FirebaseAnalytics.getInstance(context).setUserProperty(name, value?.toString())
        }
    }

    /**
     * Before initialize runs, session is 0 and both checks give false.
     */
    override suspend fun isFirstSession() = session == 1

    override suspend fun isSecondSession() = session == 2

    private fun log(name: String, params: Map<String, Any?>) =
        FirebaseAnalytics.getInstance(context).logEvent(name, bundleOf(*params.toList().toTypedArray()))
}
