/*
 * Wraps rewarded-ad loading and showing through PremiumHelper into plain Kotlin callbacks.
 * showRewardedInterAd is the entry point: it shows at once when the shared flag says an ad is
 * loaded, and otherwise loads first and shows from the load-success callback. After each show
 * result it reports to the FullScreenContentCallback, clears the flag and starts a new load, so a
 * later call may find an ad ready. Both load and show skip their work when premiumHelper.h.g() is
 * true, and only log when the unit id provider or loader is null.
 */
package com.elvalia.adlib

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.telriro.ads.i_2
import com.telriro.ads.p_2
import com.telriro.ads.r_2
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.h_2
import gg.a_2
import k9.b_2

/**
 * isRewardedAdLoaded is a process-wide flag; load callbacks set it, and showRewardedInterAd
 * clears it after every show attempt.
 */
object AdManager {
    var isRewardedAdLoaded = false

    fun loadRewardedAd2(activity: Activity, onLoaded: () -> Unit, onLoadFailed: () -> Unit) {
        val loadCallbacks = b_2(
            {
                isRewardedAdLoaded = true
                onLoaded()
            },
            {
                isRewardedAdLoaded = false
                onLoadFailed()
            }
        )

        val premiumHelper = PremiumHelper.a()
        // When premiumHelper.h.g() returns true, nothing is loaded and neither onLoaded nor
        // onLoadFailed is called, so a caller waiting on them gets no reply.
        if (!premiumHelper.h.g()) {
            with(premiumHelper.z) {
                val unitIdProvider = this.i
                val rewardedAdLoader = this.j
                // Both values read from premiumHelper.z must be non-null; a missing one is only
                // logged, and again neither callback runs.
                if (unitIdProvider == null) {
                    d().c("loadRewardedAd()-> AdUnitIdProvider is not initialized !")
                } else if (rewardedAdLoader == null) {
                    d().c("loadRewardedAd()-> AdManager is not initialized !")
                } else {
                    rewardedAdLoader.b(
                        activity,
                        unitIdProvider,
                        e,
                        loadCallbacks
                    )
                }
            }
        }
    }

    fun showRewardedAd2(activity: Activity, onResult: (Boolean) -> Unit, onRewardEarned: (Int) -> Unit) {
        // onResult receives true from b() and false from c(), while d() is ignored, so each show
        // attempt gives at most those two outcomes.
        val rewardedAdCallbacks = object : p_2() {
            override fun b() {
                onResult(true)
            }

            override fun d() {
                // ignore
            }

            override fun c(error: i_2?) {
                onResult(false)
            }
        }

        val rewardListener = object : r_2 {
            override fun a(amount: Int) {
                onRewardEarned(amount)
            }
        }
        a_2.a("InterstitialAd: showRewardedAd(): Activity=%s", activity.javaClass.simpleName)
        // If either com.telriro.premiumhelper.b_2.b() or premiumHelper.h.g() is true, no show is
        // attempted and onResult never runs, so showRewardedInterAd's afterShow does not clear the
        // flag or start a reload.
        if (!com.telriro.premiumhelper.b_2.b()) {
            val premiumHelper = PremiumHelper.a()
            if (!premiumHelper.h.g()) {
                val rewardCallback = h_2(premiumHelper, rewardListener)
                val showCallback = com.telriro.premiumhelper.i_2(premiumHelper, rewardedAdCallbacks)
                with(premiumHelper.z) {
                    val unitIdProvider = this.i
                    val rewardedAdLoader = this.j
                    if (unitIdProvider == null) {
                        d().c("showRewardedAd()-> AdUnitIdProvider is not initialized !")
                    } else if (rewardedAdLoader == null) {
                        d().c("showRewardedAd()-> AdManager is not initialized !")
                    } else {
                        rewardedAdLoader.a(
                            b,
                            unitIdProvider,
                            activity,
                            rewardCallback,
                            showCallback
                        )
                    }
                }
            }
        }
    }


    fun showRewardedInterAd(activity: FragmentActivity, callback: FullScreenContentCallback?, onRewardEarned: (Int) -> Unit) {
        // AdError is built with code 0 and an empty domain, since the load path gives no error
        // detail to pass on.
        val onLoadFailed = {
            callback?.onAdFailedToShowFullScreenContent(AdError(0, "Failed to load ad", ""))
            Unit
        }

        // The show path yields only a boolean, so a success is reported as shown and then
        // dismissed back to back.
        val reportShowResult: (Boolean) -> Unit = { success ->
            if (success) {
                callback?.onAdShowedFullScreenContent()
                callback?.onAdDismissedFullScreenContent()
            } else {
                callback?.onAdFailedToShowFullScreenContent(AdError(0, "Failed to show ad", ""))
            }
        }

        // A reload after a show only needs to set the flag, so neither a successful nor a failed
        // load needs further action.
        val ignoreResult = {
            Unit
        }

        // The flag is cleared before reloading; if the reload succeeds, the load lambda sets it
        // true again.
        val afterShow: (Boolean) -> Unit = { success ->
            reportShowResult(success)
            isRewardedAdLoaded = false
            loadRewardedAd2(activity, ignoreResult, ignoreResult)
        }

        // Example: on a first call the flag is false, so a load runs; on success the flag becomes
        // true and the show follows; afterShow then clears it and reloads, so a second call finds
        // it true if that reload succeeded.
        when (isRewardedAdLoaded) {
            true -> showRewardedAd2(activity, afterShow, onRewardEarned)
            false -> {
                val onReceivedRewarded = {
                    showRewardedAd2(activity, afterShow, onRewardEarned)
                    Unit
                }
                loadRewardedAd2(activity, onReceivedRewarded, onLoadFailed)
            }
        }
    }

}
