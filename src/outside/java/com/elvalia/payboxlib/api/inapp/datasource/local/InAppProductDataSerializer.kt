/*
 * Writes InAppProductData to a stream as UTF-8 JSON bytes on the IO dispatcher.
 */
package com.elvalia.payboxlib.api.inapp.datasource.local

import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

internal class InAppProductDataSerializer {

    suspend fun writeTo(data: InAppProductData, output: OutputStream) {
        withContext(Dispatchers.IO) {
            // Encoding with the sealed base serializer adds a type discriminator, so either
            // subclass can be decoded back.
            output.write(Json.encodeToString(InAppProductData.serializer(), data).encodeToByteArray())
        }
    }
}
