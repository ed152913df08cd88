package com.elvalia.appchecklib

/**
 * What the app asks the app-check server about: its application id and version. Data saved under
 * another version counts as stale.
 */
data class AppCheckConfig(
    val version: Int,
    val appId: String
)
