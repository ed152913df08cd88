// Stand-in for the app-check server (it cannot be reached here): it answers from the records it is given.
package com.elvalia.appchecklib.datasource.remote

import com.elvalia.appchecklib.datasource.remote.model.AppCheckRemoteData
import com.elvalia.appchecklib.datasource.remote.model.AppCheckRemoteDataResponse
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import java.util.concurrent.ConcurrentHashMap

class AppCheckServer : AppCheckApi {

    /** The record given for this package, or 404 when there is none. */
    override suspend fun fetch(packageName: String, versionName: String, versionCode: Int): Response<AppCheckRemoteDataResponse> {
        val data = records[packageName] ?: return Response.error(404, "".toResponseBody())
        return Response.success(AppCheckRemoteDataResponse(data))
    }

    companion object {
        /** The server's records, by package name; a test puts the app's record here. */
        @JvmStatic
        val records = ConcurrentHashMap<String, AppCheckRemoteData>()
    }
}
