package com.elvalia.appchecklib

/**
 * The app-check data as the app reads it (AppCheckRepository.getAppCheckData).
 */
data class AppCheckData(
    val appName: String?,
    val packageName: String?,
    val latitude: Double?,
    val longitude: Double?,
    val isEnabled: Boolean?,
    val isDebug: Boolean?,
    val codedCoordinates: String,
    val timestamp: Long,
    val version: Int?,
    val isReviewer: Boolean?
)
