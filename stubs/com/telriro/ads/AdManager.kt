// Stand-in for the PremiumHelper SDK's ad manager (reached as z0_2.n and j0_2.j): no ad ever fills.
package com.telriro.ads

import android.app.Activity
import com.elvalia.adlib.formats.appopen.AppOpenAdEvent
import com.telriro.premiumhelper.PremiumHelper
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class AdManager(private val premiumHelper: PremiumHelper) {

    // The last event is replayed to a collector that starts after it.
    private val events = MutableSharedFlow<AppOpenAdEvent>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val appOpenAdEvents: Flow<AppOpenAdEvent> = events.asSharedFlow()

    /** Interstitial requests made by [show]. */
    @Volatile
    var interstitialRequests = 0
        private set

    /** Loads the app-open ad; the load ends without an ad (FailedToLoad), or Disabled for a paid user. */
    fun onFreshLaunch() {
        if (premiumHelper.hasActivePurchase()) {
            events.tryEmit(AppOpenAdEvent.Disabled)
            return
        }
        events.tryEmit(AppOpenAdEvent.FailedToLoad)
    }

    /** No app-open ad is ever loaded, so showing fails. */
    fun showAppOpenAd(activity: Activity) {
        events.tryEmit(AppOpenAdEvent.FailedToShow)
    }

    /**
     * Requests an interstitial over [activity] (none for a paid user); the request never fills,
     * so [callback] is called at once with no ad shown.
     */
    fun show(activity: Activity, callback: (() -> Unit)?) {
        if (!premiumHelper.hasActivePurchase()) {
            interstitialRequests++
        }
        callback?.invoke()
    }
}
