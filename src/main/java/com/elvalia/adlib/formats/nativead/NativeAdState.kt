/*
 * Loaded carries the ad itself, so a collector can show it straight away; Unavailable is a
 * singleton.
 */
package com.elvalia.adlib.formats.nativead

import com.google.android.gms.ads.nativead.NativeAd

/**
 * The native ad an ad manager offers: a loaded ad, or none.
 */
sealed class NativeAdState {
    class Loaded(val nativeAd: NativeAd) : NativeAdState()
    object Unavailable : NativeAdState()
}
