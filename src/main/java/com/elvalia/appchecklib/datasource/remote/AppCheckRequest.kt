/*
 * Maps the config-style pair onto the API's three parameters: version 42 with id "a.b" asks for
 * a.b, "42" and 42.
 */
package com.elvalia.appchecklib.datasource.remote

/**
 * One app-check request: the app's id and version, which the server is asked as package name,
 * version name and version code.
 */
data class AppCheckRequest(
    val version: Int,
    val appId: String
) {
    val packageName: String get() = appId
    val versionName: String get() = version.toString()
    val versionCode: Int get() = version
}
