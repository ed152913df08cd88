/*
 * Each invoke builds a fresh EventBoxAppsFlyerTrackerProvider from the event box initializer's
 * context, returned only as Any.
 */
package com.elvalia.initlib.initializers

import com.elvalia.initlib.initializers.optional.eventbox.EventBoxAppsFlyerTrackerProvider

internal class AppsFlyerTrackerProviderFactory(
    private val initializer: EventBoxInitializer
) : () -> Any {
    override fun invoke(): Any {
        return EventBoxAppsFlyerTrackerProvider(initializer.context)
    }
}
