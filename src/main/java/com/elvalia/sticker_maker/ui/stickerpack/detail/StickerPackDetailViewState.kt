/*
 * View state holding the pack shown on the detail screen, defaulting to null.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import com.elvalia.sticker_maker.data.sticker.StickerPack

data class StickerPackDetailViewState(val pack: StickerPack? = null)
