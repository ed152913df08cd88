// Stand-in for Firebase Analytics (not served here): it records what it is handed, for tests to read.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** One logged event: its name and its parameters. */
    data class LoggedEvent(val name: String, val params: Map<String, Any?>)

    /**
     * Keeps the event in memory only, where the real class sends it to Google Analytics and offers
     * no way to read it back.
     */
    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.associateWith { params.get(it) } ?: emptyMap()
        synchronized(logged) { logged.add(LoggedEvent(name, values)) }
    }

    /** User id and properties: sent with nothing here, so not kept. */
    fun setUserId(id: String?) {
    }

    fun setUserProperty(name: String, value: String?) {
    }

    companion object {
        private val instance = FirebaseAnalytics()
        private val logged = ArrayList<LoggedEvent>()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance

        /** Every event logged since the last clear(), oldest first. */
        @JvmStatic
        val events: List<LoggedEvent>
            get() = synchronized(logged) { logged.toList() }

        /** Forgets every event. */
        @JvmStatic
        fun clear() {
            synchronized(logged) { logged.clear() }
        }
    }
}
