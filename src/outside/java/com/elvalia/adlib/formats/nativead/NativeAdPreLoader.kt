/*
 * Loads a native ad through the ad loader, keeps the outcome in a state flow and exposes the
 * result part to collectors through nativeAd. preloadAd suspends a coroutine on a main-thread
 * scope until a loader callback reports an ad or an error, then publishes that outcome. Each
 * failed load schedules another preloadAd call. Meanwhile the init block watches a flag and, once
 * it reads true, destroys the held ad, sets Reset and cancels the scope, so later preloads and
 * retries no longer run.
 */
package com.elvalia.adlib.formats.nativead

import android.app.Application
import android.content.Context
import androidx.activity.u_2
import androidx.activity.v_2
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.internal.ads.wp2
import com.elvalia.adlib.AdRevenueLogger
import com.elvalia.adlib.R
import com.elvalia.adlib.model.AdConfig
import com.elvalia.adlib.model.AdNativeMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

class NativeAdPreLoader(
    appContext: Application,
    private val adConfig: AdConfig
) {

    private val context: Context = appContext
    /**
     * SupervisorJob keeps one failing child from cancelling the others, and Main keeps state
     * writes and loader setup on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val nativeAdState = MutableStateFlow<NativeAdState>(Idle)

    init {
        scope.launch {
            withContext(Dispatchers.IO) {
                // Reuses the value already held in v_2.b, or builds one from the context and
                // stores it there when that field is null.
                val instance = v_2.b ?: wp2(context).also { v_2.b = it }
                // collectLatest cancels the block still running for an older value when a new
                // value arrives.
                instance.c.collectLatest { isPremiumUser ->
                    // Pro users get no ads: release the loaded one and stop the loader
                    if (isPremiumUser == true) {
                        withContext(Dispatchers.Main) {
                            val nativeAd = (nativeAdState.value.nativeAdResult as? NativeAdResult.Ad)?.nativeAd
                            nativeAd?.destroy()
                            nativeAdState.value = Reset
                        }
                        // Cancelling the shared scope also ends this collector, any pending retry
                        // delay and every later preloadAd launch.
                        scope.cancel()
                    }
                }
            }
        }
    }

    fun preloadAd() {
        // With native mode off, no loader is built and the state goes straight to Disabled.
        if (adConfig.nativeMode == AdNativeMode.OFF.value) {
            nativeAdState.value = Disabled
            return
        }

        scope.launch {
            // Returns early when the coroutine is already cancelled, for example after the premium
            // path cancelled the scope.
            if (!isActive) return@launch

            val newNativeAdState = suspendCancellableCoroutine { continuation ->
                val adUnitKey = context.getString(R.string.bidding_native)
                // With no ad unit key there is nothing to load, so an earlier error is carried
                // forward as Failed and any other state becomes Empty.
                if (adUnitKey.isBlank()) {
                    if (continuation.isActive) {
                        val currentState = nativeAdState.value
                        continuation.resume(
                            when (currentState) {
                                is NativeAdErrorState -> Failed(currentState.errorCode, currentState.errorMessage)
                                else -> Empty
                            }
                        ) { }
                    }
                } else {
                    val adLoader = AdLoader.Builder(context, adUnitKey)
                        .forNativeAd { nativeAd ->

                            nativeAd.setOnPaidEventListener { adValue ->
                                val responseInfo =   u_2.l(nativeAd.responseInfo)
                                AdRevenueLogger.logPaidEvent(context,"native_ad",adUnitKey,responseInfo, adValue)
                            }

                            // The isActive check ensures the continuation is resumed at most once,
                            // whichever callback comes first.
                            if (continuation.isActive) {
                                continuation.resume(Loaded(nativeAd)) {}
                            }
                        }
                        .withAdListener(NativeAdLoadListener { loadAdError ->
                            if (continuation.isActive) {
                                continuation.resume(Failed(loadAdError.code, loadAdError.message)) {}
                            }
                            // Try again one minute after a failed load
                            scope.launch {
                                if (isActive) {
                                    // 60000 milliseconds, so a failure schedules the next load one
                                    // minute later.
                                    delay(60000)
                                    preloadAd()
                                }
                            }
                        })
                        .withNativeAdOptions(
                            NativeAdOptions.Builder()
                                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY)
                                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                .build()
                        )
                        .build()
                    val adRequest = AdRequest.Builder().build()
                    adLoader.loadAd(adRequest)


                }
            }

            // The previous ad is destroyed only when a new one replaces it.
            val oldNativeAd = (nativeAdState.value.nativeAdResult as? NativeAdResult.Ad)?.nativeAd
            if (newNativeAdState is Loaded) {
                oldNativeAd?.destroy()
            }
            nativeAdState.value = newNativeAdState
        }
    }

    /**
     * Collectors see only the result part of each state.
     */
    val nativeAd: Flow<NativeAdResult> = nativeAdState.map { it.nativeAdResult }

}
