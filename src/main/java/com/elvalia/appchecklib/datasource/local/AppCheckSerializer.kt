/*
 * DataStore uses defaultValue when no file exists yet; both directions go through a fresh Gson
 * instance and UTF-8 text.
 */
package com.elvalia.appchecklib.datasource.local

import androidx.datastore.core.Serializer
import com.google.gson.Gson
import java.io.InputStream
import java.io.OutputStream

/** Keeps AppCheckEntity in the DataStore file as JSON. */
class AppCheckSerializer : Serializer<AppCheckEntity> {

    override val defaultValue: AppCheckEntity = AppCheckEntity(0)

    /**
     * Gson gives null for empty input, and that falls back to the empty entity.
     */
    override suspend fun readFrom(input: InputStream): AppCheckEntity =
        Gson().fromJson(input.reader(), AppCheckEntity::class.java) ?: defaultValue

    override suspend fun writeTo(t: AppCheckEntity, output: OutputStream) {
        output.write(Gson().toJson(t).toByteArray())
    }
}
