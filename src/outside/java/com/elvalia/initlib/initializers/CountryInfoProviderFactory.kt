package com.elvalia.initlib.initializers

import com.elvalia.initlib.initializers.optional.paybox.PayBoxCountryInfoProvider

/**
 * One shared factory object; each invoke returns the same PayBoxCountryInfoProvider object, which
 * takes no context.
 */
internal object CountryInfoProviderFactory: () -> Any {
    override fun invoke(): Any {
        return PayBoxCountryInfoProvider
    }
}
