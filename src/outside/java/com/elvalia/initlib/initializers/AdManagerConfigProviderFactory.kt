/*
 * Each invoke builds a new AdManagerConfigProvider from the remote config initializer's context.
 */
package com.elvalia.initlib.initializers

import admanager.AdManagerConfigProvider

internal class AdManagerConfigProviderFactory(
    private val initializer: RemoteConfigInitializer
) : () -> Any {
    override fun invoke(): Any {
        return AdManagerConfigProvider(initializer.context)
    }
}
