/*
 * Outcome of a remote fetch: Success holds the fields a response can fill, all nullable, and Error
 * carries the cause. toAppCheckResult builds one from a parsed body.
 */
package com.elvalia.appchecklib.datasource.remote

import com.elvalia.appchecklib.datasource.remote.model.AppCheckRemoteDataResponse

/** What AppCheckRemoteDataSource.fetch brings back. */
sealed class AppCheckResult {
    data class Success(
        val appName: String?,
        val packageName: String?,
        val latitude: Double?,
        val longitude: Double?,
        val isEnabled: Boolean?,
        val isDebug: Boolean?,
        val isReviewer: Boolean?
    ) : AppCheckResult()

    data class Error(val throwable: Throwable) : AppCheckResult()
}

/**
 * The server's answer as a result: its country coordinates and reviewer flag. It names no app and
 * no enabled or debug state, so those stay null.
 */
fun toAppCheckResult(body: AppCheckRemoteDataResponse?): AppCheckResult {
    // A null body, or a body without data, gives Error rather than an all-null Success.
    val data = body?.data ?: return AppCheckResult.Error(IllegalStateException("empty app check response"))
    // Latitude and longitude come from the country fields of the response.
    return AppCheckResult.Success(
        appName = null,
        packageName = null,
        latitude = data.countryLatitude,
        longitude = data.countryLongitude,
        isEnabled = null,
        isDebug = null,
        isReviewer = data.isUserReviewer
    )
}
