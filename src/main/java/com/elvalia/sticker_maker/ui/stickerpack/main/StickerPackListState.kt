/*
 * Pack list screen state; MainActivityBindingImpl derives list and empty-state visibility from it.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import com.elvalia.sticker_maker.data.sticker.StickerPack

data class StickerPackListState(val stickerPacks: List<StickerPack>? = null, val isLoaded: Boolean = false)
