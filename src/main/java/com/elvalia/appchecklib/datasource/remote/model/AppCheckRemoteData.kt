/*
 * Maps the app-check JSON payload; Json is Gson's SerializedName, binding snake_case keys, and
 * every field is nullable so absent keys read as null.
 */
package com.elvalia.appchecklib.datasource.remote.model

import com.google.gson.annotations.SerializedName as Json

data class AppCheckRemoteData(
    @Json("country") val country: String?,
    @Json("region") val region: String?,
    @Json("country_latitude") val countryLatitude: Double?,
    @Json("country_longitude") val countryLongitude: Double?,
    @Json("is_user_reviewer") val isUserReviewer: Boolean?,
    @Json("is_force_update_required") val forceUpdate: Boolean?,
)
