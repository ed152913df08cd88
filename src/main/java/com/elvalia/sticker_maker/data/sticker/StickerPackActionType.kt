/*
 * MainActivity's handleStickerPackAction dispatches on these; only ADD comes without a pack.
 */
package com.elvalia.sticker_maker.data.sticker

enum class StickerPackActionType {
    DELETE,
    RENAME,
    ADD,
    PACK_SELECTED
}
