/*
 * Supplies a kotlinx.serialization serializer for SubStatusType as a no-argument function, and the
 * suppression lets it reach the library's internal EnumSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.elvalia.payboxlib.api.subs.datasource.local

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.EnumSerializer

object SubStatusTypeSerializerProvider : Function0<KSerializer<SubStatusType>> {
    override fun invoke(): KSerializer<SubStatusType> {
        // The values come from SubStatusType.values(), so they follow the enum's declared order.
        return EnumSerializer<SubStatusType>(
            serialName = "com.elvalia.payboxlib.api.subs.datasource.local.SubStatusType",
            values = SubStatusType.values()
        )
    }
}
