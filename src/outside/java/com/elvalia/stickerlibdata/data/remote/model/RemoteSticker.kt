/*
 * A Sticker subtype whose only own property is stickerUrl.
 */
package com.elvalia.stickerlibdata.data.remote.model

import com.elvalia.stickerlibdata.data.Sticker

data class RemoteSticker(
  var stickerUrl: String
) : Sticker()
