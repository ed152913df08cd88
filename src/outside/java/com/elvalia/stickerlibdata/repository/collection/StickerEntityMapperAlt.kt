/*
 * Passes its input to a transform that takes non-null Any and casts the result to
 * StickerCollectionEntity; other types throw ClassCastException.
 */
package com.elvalia.stickerlibdata.repository.collection

import com.elvalia.stickerlibdata.data.db.collection.StickerCollectionEntity
import id.d_2

internal class StickerEntityMapperAlt(private val transform: (it: Any) -> Any) : d_2<Any, StickerCollectionEntity> {
    override fun apply(it: Any): StickerCollectionEntity {
        return transform(it) as StickerCollectionEntity
    }
}
