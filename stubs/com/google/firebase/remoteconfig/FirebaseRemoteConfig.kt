// Stand-in for Firebase Remote Config as AdUtil.applyAdConfig reads it: no fetch, it answers Firebase's defaults.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig {
    fun getString(key: String): String = ""

    fun getLong(key: String): Long = 0L

    fun getBoolean(key: String): Boolean = false
}
