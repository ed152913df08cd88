// Stand-in for the ads SDK's ad-manager holder (decompiled a0_2.b) that the exit sheet reads its native ad from.
package com.android.billingclient.api

import com.elvalia.adlib.formats.nativead.NativeAdState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class a0_2 {

    /** No native ad ever loads here. */
    val nativeAd: StateFlow<NativeAdState> = MutableStateFlow(NativeAdState.Unavailable)

    companion object {
        /** The ad manager; set from the start, so readers never find it missing. */
        @JvmField
        var b: a0_2? = a0_2()
    }
}
