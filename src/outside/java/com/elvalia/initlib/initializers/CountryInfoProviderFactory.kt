package com.elvalia.initlib.initializers

import com.elvalia.initlib.initializers.optional.paybox.PayBoxCountryInfoProvider

/**
 * One shared factory object, yet each invoke returns a new PayBoxCountryInfoProvider, which takes
 * no context.
 */
internal object CountryInfoProviderFactory: () -> Any {
    override fun invoke(): Any {
        return PayBoxCountryInfoProvider()
    }
}
