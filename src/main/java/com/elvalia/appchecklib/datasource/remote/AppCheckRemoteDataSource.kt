/*
 * Calls the app-check API with the request's package name, version name and version code, turning
 * network and parsing exceptions into Error results instead of throwing.
 */
package com.elvalia.appchecklib.datasource.remote

class AppCheckRemoteDataSource(private val api: AppCheckApi) {

    suspend fun fetch(request: AppCheckRequest): AppCheckResult {
        return try {
            val response = api.fetch(
                request.packageName,
                request.versionName,
                request.versionCode,
            )
            if (response.isSuccessful) {
                // body() may be null; it is passed on as is.
                toAppCheckResult(response.body())
            } else {
                // Non-2xx responses become an Error carrying the HTTP status message.
                AppCheckResult.Error(IllegalStateException(response.raw().message))
            }
        } catch (exception: Exception) {
            AppCheckResult.Error(exception)
        }
    }
}
