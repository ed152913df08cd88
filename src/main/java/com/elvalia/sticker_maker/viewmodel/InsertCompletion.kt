/*
 * Wraps a no-argument callback as a coroutine completion handler that calls it whatever the cause.
 */
package com.elvalia.sticker_maker.viewmodel

internal class InsertCompletion(private val completed: () -> Unit) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        completed.invoke()
    }
}
