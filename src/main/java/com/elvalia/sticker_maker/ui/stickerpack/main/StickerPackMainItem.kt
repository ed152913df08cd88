/*
 * Wraps one StickerPack; as a data class, its equality follows the pack.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import com.elvalia.sticker_maker.data.sticker.StickerPack

data class StickerPackMainItem(val stickerPack: StickerPack)
