/*
 * Supplies a CountryInfoProvider that suspends until the AppCheck data flow emits once, then
 * returns that value's country, or null when the value is null.
 */
package com.elvalia.initlib.initializers.optional.paybox

import com.elvalia.appchecklib.AppCheck
import countryinfo.CountryInfoProvider
import kotlinx.coroutines.flow.first

internal object PayBoxCountryInfoProvider {

    fun getCountryInfoProvider(): CountryInfoProvider = object : CountryInfoProvider {

        override suspend fun getCountry(): String? {
            // Fails with IllegalStateException and this hint while AppCheck.repository is null.
            return checkNotNull(AppCheck.repository) {
                "Did you forget to add AppCheck.initialize() in your Application onCreate()."
            }
                .getAppCheckData().first()?.country
        }
    }
}
