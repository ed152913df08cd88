/*
 * Encodes a SubscriptionData as JSON with default Json settings and writes its UTF-8 bytes to the
 * stream, neither flushing nor closing it.
 */
package com.elvalia.payboxlib.api.subs.datasource.local.serializer

import com.elvalia.payboxlib.api.subs.datasource.local.SubscriptionData
import java.io.OutputStream
import kotlinx.serialization.json.Json

internal suspend fun writeSubscriptionData(
    output: OutputStream,
    data: SubscriptionData
) {
    val jsonString = Json.encodeToString(SubscriptionData.serializer(), data)
    val bytes = jsonString.encodeToByteArray()
    output.write(bytes)
}
