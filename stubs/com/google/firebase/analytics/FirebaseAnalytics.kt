// Stand-in for Firebase Analytics (not served here): it records what it is handed, for tests to read.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** One logged event: its name and its parameters. */
    data class LoggedEvent(val name: String, val params: Map<String, Any?>)

    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.associateWith { params.get(it) } ?: emptyMap()
        synchronized(logged) { logged.add(LoggedEvent(name, values)) }
    }

    /** logEvent under the name and argument order AdUtil calls. */
    fun a(params: Bundle?, name: String) = logEvent(name, params)

    fun setUserId(id: String?) {
        userId = id
    }

    fun setUserProperty(name: String, value: String?) {
        synchronized(properties) { properties[name] = value }
    }

    companion object {
        private val instance = FirebaseAnalytics()
        private val logged = ArrayList<LoggedEvent>()
        private val properties = LinkedHashMap<String, String?>()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance

        /** Every event logged since the last clear(), oldest first. */
        @JvmStatic
        val events: List<LoggedEvent>
            get() = synchronized(logged) { logged.toList() }

        var userId: String? = null
            private set

        @JvmStatic
        val userProperties: Map<String, String?>
            get() = synchronized(properties) { properties.toMap() }

        /** Forgets every event, the user id and the user properties. */
        @JvmStatic
        fun clear() {
            synchronized(logged) { logged.clear() }
            synchronized(properties) { properties.clear() }
            userId = null
        }
    }
}
