/*
 * Writes a SubscriptionVerifyLookUpData to the stream as UTF-8 JSON, leaving flushing and closing
 * to the caller.
 */
package com.elvalia.payboxlib.api.subs.datasource.local.serializer

import com.elvalia.payboxlib.api.subs.datasource.local.SubscriptionVerifyLookUpData
import java.io.OutputStream
import kotlinx.serialization.json.Json

internal suspend fun writeSubscriptionVerifyLookUpData(
    output: OutputStream,
    data: SubscriptionVerifyLookUpData
) {
    // Default Json settings omit properties that hold their default values.
    val jsonString = Json.encodeToString(SubscriptionVerifyLookUpData.serializer(), data)
    val bytes = jsonString.encodeToByteArray()
    output.write(bytes)
}
