/*
 * Supplies a kotlinx.serialization serializer for StatusType as a no-argument function, and the
 * suppression lets it reach the library's internal EnumSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.elvalia.payboxlib.api.subs.datasource.local

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.EnumSerializer

object StatusTypeSerializerProvider : Function0<KSerializer<StatusType>> {
    override fun invoke(): KSerializer<StatusType> {
        // Builds a new serializer on every call.
        return EnumSerializer<StatusType>(
            serialName = "com.elvalia.payboxlib.api.subs.datasource.local.StatusType",
            values = StatusType.values()
        )
    }
}
