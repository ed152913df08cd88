/*
 * Serves as an error callback that ignores the Throwable and runs completed, if non-null.
 */
package com.elvalia.sticker_maker.viewmodel

class InsertStickerErrorHandler(
    private val completed: (() -> Unit)?
) : (Throwable?) -> Unit {

    override fun invoke(it: Throwable?) {
        completed?.invoke()
    }
}
