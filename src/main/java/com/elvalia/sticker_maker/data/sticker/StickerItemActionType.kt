/*
 * Four values split by slot kind, tray or sticker, and by add versus delete.
 */
package com.elvalia.sticker_maker.data.sticker

/**
 * What a tap on the detail grid asks for: the tray slot (add, or long press to delete) or a
 * sticker slot (add when empty, delete when filled).
 */
enum class StickerItemActionType {
    ADD_TRAY_ICON,
    DELETE_TRAY_ICON,
    ADD_ICON,
    DELETE_ICON
}
