package com.elvalia.sticker_maker.ui.stickerlibrary

/**
 * One saved sticker of the library: the absolute path of its .webp file.
 */
data class StickerLibraryItem(val path: String?)
