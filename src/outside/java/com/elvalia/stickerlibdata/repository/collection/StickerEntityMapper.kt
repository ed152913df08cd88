/*
 * Runs the given transform on its input and casts the result to StickerCollectionEntity; any other
 * result type throws ClassCastException.
 */
package com.elvalia.stickerlibdata.repository.collection

import com.elvalia.stickerlibdata.data.db.collection.StickerCollectionEntity
import id.d_2

internal class StickerEntityMapper(private val transform: (it: Any?) -> Any) : d_2<Any, StickerCollectionEntity> {
    override fun apply(it: Any): StickerCollectionEntity {
        return transform(it) as StickerCollectionEntity
    }
}
