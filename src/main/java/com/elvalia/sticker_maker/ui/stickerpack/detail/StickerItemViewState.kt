/*
 * View state wrapping the sticker shown in one slot, possibly none.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import com.elvalia.sticker_maker.data.sticker.Sticker

data class StickerItemViewState(val sticker: Sticker?)
