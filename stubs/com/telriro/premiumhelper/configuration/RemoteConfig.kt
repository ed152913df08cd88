// Stand-in for the PremiumHelper SDK's remote config: nothing is fetched, so each key gives the app's
// configured value or the default.
package com.telriro.premiumhelper.configuration

class RemoteConfig(private val values: Map<String, String>) {

    /** The value of [key] as a number; 0 when it is not set (force_update_min_version gives 0). */
    fun getLong(key: String): Long = values[key]?.toLongOrNull() ?: 0L
}
