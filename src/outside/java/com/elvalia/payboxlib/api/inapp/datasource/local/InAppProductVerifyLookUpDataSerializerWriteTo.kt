package com.elvalia.payboxlib.api.inapp.datasource.local

import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

/**
 * This class neither flushes nor closes the output; the caller owns the stream.
 */
internal class InAppProductVerifyLookUpDataSerializerWriteTo(
    private val data: InAppProductVerifyLookUpData,
    output: OutputStream
) {

    private val output = output

    // Encodes the look-up data as JSON and writes its UTF-8 bytes to the output.
    suspend fun write(scope: CoroutineScope) {
        val serializedData = InAppProductVerifyLookUpData.serializer()
        val json = Json.encodeToString(serializedData, data)
        output.write(json.encodeToByteArray())
    }
}
