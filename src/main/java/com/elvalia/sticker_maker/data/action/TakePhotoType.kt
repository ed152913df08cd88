/*
 * Three values; an exhaustive when over them needs no else branch.
 */
package com.elvalia.sticker_maker.data.action

/**
 * Where the image for a new sticker or tray icon comes from, as chosen in ImageSourceBottomSheet.
 */
enum class TakePhotoType {
    CAMERA,
    GALLERY,
    STICKER_LIBRARY
}
