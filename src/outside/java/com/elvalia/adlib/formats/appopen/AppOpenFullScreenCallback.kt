/*
 * Handles full-screen events for the ad held by an AdAppOpen, updating its show and load state
 * flows and the shared AdManager.lastFullScreenAdTime. On dismissal it resets the state to Hidden
 * and Idle, then schedules a reload 30 seconds later in the given scope. If the ad fails to show,
 * the state is set to Failed and a Throwable is reported through k0_2.a, with an error logged
 * first if k0_2.a is null.
 */
package com.elvalia.adlib.formats.appopen

import android.util.Log
import androidx.lifecycle.k0_2
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.elvalia.adlib.AdManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppOpenFullScreenCallback(
    private val appOpen: AdAppOpen,
    private val scope: CoroutineScope
) :
    FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()

        println("AdManager - AdAppOpen : onAdDismissedFullScreenContent")
        // Both dismissal and showing set this time, so readers see the most recent full-screen
        // event.
        AdManager.lastFullScreenAdTime = System.currentTimeMillis()
        appOpen.showAdFlow.value = AdState.Hidden
        appOpen.loadState.value = AdLoadState.Idle
        // Load the next app-open ad after a delay.
        scope.launch {
            // 30000 ms is 30 s, and the reload is dropped if the scope is cancelled before the
            // delay ends.
            delay(30000L)
            appOpen.loadAppOpenAd(appOpen.context)
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        appOpen.showAdFlow.value = AdState.Failed
        val throwable = Throwable("AdManager - AdAppOpen : ${adError.message}")
        if (k0_2.a == null) {
            Log.e(
                "LyrebirdErrorReporter",
                "Did you forgot to call LyrebirdErrorReporter.setErrorReporterListener() in your application?"
            )
        }
        k0_2.a?.report(throwable)
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        println("AdManager - AdAppOpen : onAdShowedFullScreenContent")
        AdManager.lastFullScreenAdTime = System.currentTimeMillis()
    }
}
