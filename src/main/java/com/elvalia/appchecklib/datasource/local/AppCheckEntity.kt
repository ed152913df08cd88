package com.elvalia.appchecklib.datasource.local

/**
 * The stored app-check data. AppCheckEntity(0) is the empty store: no version, so never stale.
 */
data class AppCheckEntity(
    val timestamp: Long,
    val appName: String? = null,
    val packageName: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val isEnabled: Boolean? = null,
    val isDebug: Boolean? = null,
    val isReviewer: Boolean? = null,
    val version: Int? = null
)
