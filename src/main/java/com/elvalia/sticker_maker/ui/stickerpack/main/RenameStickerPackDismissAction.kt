/*
 * Does nothing when invoked, and its private constructor makes the companion instance the only
 * one.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

class RenameStickerPackDismissAction private constructor() : () -> Unit {
    override fun invoke() {
    }

    companion object {
        val instance = RenameStickerPackDismissAction()
    }
}
