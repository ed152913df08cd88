/*
 * Holds the sticker pack shown in a detail list's first item, possibly null.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import com.elvalia.sticker_maker.data.sticker.StickerPack

data class FirstStickerItemViewState(val stickerPack: StickerPack?)
