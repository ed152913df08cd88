// Stand-in for the ads SDK's ad-manager holder (a0_2.b) that the exit sheet reads its native ad from.
package com.android.billingclient.api

import com.elvalia.adlib.formats.nativead.NativeAdState
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class a0_2 {

    /**
     * The exit native ad: each collector requests one through Google Mobile Ads (the configured
     * exit native unit); none for a paid user. No ad ever fills here, so it ends Unavailable.
     */
    val nativeAd: Flow<NativeAdState> = callbackFlow {
        val premiumHelper = PremiumHelper.a_2.a()
        if (premiumHelper.hasActivePurchase()) {
            trySend(NativeAdState.Unavailable)
        } else {
            AdLoader.Builder(premiumHelper.application, premiumHelper.i.f(Configuration.s))
                .forNativeAd { trySend(NativeAdState.Loaded(it)) }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        trySend(NativeAdState.Unavailable)
                    }
                })
                .build()
                .loadAd(AdRequest.Builder().build())
        }
        awaitClose()
    }

    companion object {
        /** The ad manager; set from the start, so readers never find it missing. */
        @JvmField
        var b: a0_2? = a0_2()
    }
}
