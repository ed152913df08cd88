/*
 * Requests the device's public IP address from a web service with OkHttp and returns the response
 * body trimmed of whitespace.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun fetchIpAddress(): String {
    val client = OkHttpClient()
    val request = Request.Builder()
        .url("https://api.ipify.org")
        .build()

    // A network error, a non-success status or a missing body each yield an empty string.
    return try {
        client.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                response.body?.string()?.trim() ?: ""
            } else {
                ""
            }
        }
    } catch (e: Exception) {
        ""
    }
}
