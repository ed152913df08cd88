/*
 * Pairs a sticker's URL with its local file path, which may be null.
 */
package com.elvalia.stickerlibdata.data.db.collection

import com.elvalia.stickerlibdata.data.Sticker

data class LocalSticker(
    var stickerUrl: String = "",
    var filePath: String? = ""
) : Sticker()
