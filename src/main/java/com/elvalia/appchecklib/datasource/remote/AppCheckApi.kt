/*
 * One suspending call that returns the raw Retrofit response, so the caller sees the HTTP status
 * and a possibly null body.
 */
package com.elvalia.appchecklib.datasource.remote

import com.elvalia.appchecklib.datasource.remote.model.AppCheckRemoteDataResponse
import retrofit2.Response

/** The app-check server's API, as AppCheckRemoteDataSource calls it. */
interface AppCheckApi {
    suspend fun fetch(packageName: String, versionName: String, versionCode: Int): Response<AppCheckRemoteDataResponse>
}
