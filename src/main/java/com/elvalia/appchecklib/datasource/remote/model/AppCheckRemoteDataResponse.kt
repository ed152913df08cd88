/*
 * Wraps the payload, which the JSON carries under a data key.
 */
package com.elvalia.appchecklib.datasource.remote.model

data class AppCheckRemoteDataResponse(
    val data: AppCheckRemoteData
)
