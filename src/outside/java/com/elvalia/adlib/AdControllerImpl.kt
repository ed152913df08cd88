/*
 * Coordinates app open, interstitial, rewarded and native ads for one application, and exposes a
 * banner mode read from the same settings. One AdConfig is built from the constructor modes and
 * handed to each lazily created loader. The remote config callback later overwrites that object in
 * place, so the loaders read the updated modes through the instance they already hold.
 * initMobileAds starts the SDK and begins loading on a main-thread supervisor scope; the show
 * methods then inspect each loader's state and move it to Showing. Shared AdManager flags and the
 * canShowAd time gap decide when a full-screen ad may appear.
 */
package com.elvalia.adlib

import android.app.Activity
import android.app.Application
import androidx.activity.v_2
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.elvalia.adlib.formats.appopen.AdAppOpen
import com.elvalia.adlib.formats.nativead.NativeAdPreLoader
import com.elvalia.adlib.formats.nativead.NativeAdResult
import com.elvalia.adlib.model.AdAppOpenMode
import com.elvalia.adlib.model.AdBannerMode
import com.elvalia.adlib.model.AdConfig
import com.elvalia.adlib.model.AdInterstitialMode
import com.elvalia.adlib.model.AdNativeMode
import com.elvalia.adlib.model.AdRewardedInterstitialMode
import interstitial.InterstitialAdLoader
import interstitial.InterstitialAdState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import rewarded.RewardedAdLoader
import rewarded.RewardedAdState
import kotlin.math.max

/**
 * This class used for AdController Implementation.
 *
 * This class can be used for ad operations like loading, with different configurations like ad mode.
 */
internal class AdControllerImpl(
    private val application: Application,
    appOpenMode: AdAppOpenMode,
    interstitialMode: AdInterstitialMode,
    rewardedMode: AdRewardedInterstitialMode,
    nativeMode: AdNativeMode,
    bannerMode: AdBannerMode,
    adBlockActivities: ArrayList<Class<out Activity>>
) : AdController {

    /**
     * Coroutine scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Ad config object.
     */
    private val config = AdConfig().apply {
        // Only the raw mode values are copied into the config; every loader receives this same
        // instance, so later writes to these fields reach them.
        this.interstitialAdMode = interstitialMode.mode
        this.rewardedAdMode = rewardedMode.mode
        this.appOpenAdMode = appOpenMode.mode
        this.nativeAdMode = nativeMode.mode
        this.bannerAdMode = bannerMode.mode
    }

    /**
     * Interstitial ad loader.
     */
    private val adInterstitial by lazy {
        // Created on first access, which is normally the load launched from initMobileAds, but a
        // show call made earlier would create it instead.
        InterstitialAdLoader(
            application,
            config,
            adBlockActivities
        )
    }

    /**
     * Ad app open.
     */
    private val appOpenAd by lazy {
        // The app open loader is the only one given the controller's main-thread scope, so its
        // coroutines run in the same SupervisorJob as the loads launched here.
        AdAppOpen(
            application,
            config,
            scope,
            adBlockActivities
        )
    }

    /**
     * Ad rewarded.
     */
    private val rewardedAd by lazy {
        RewardedAdLoader(
            application,
            config
        )
    }

    /**
     * Native ad pre loader.
     */
    private val nativeAdPreLoader by lazy {
        NativeAdPreLoader(
            application,
            config
        )
    }

    /**
     * Validation runs during construction, so a blank bidding string resource fails with
     * IllegalStateException before any ad work starts; formats set to OFF skip the check.
     */
    init {
        if (appOpenMode.mode != AdAppOpenMode.OFF.mode) {
            if (application.getString(R.string.bidding_app_open).isBlank()) {
                throw IllegalStateException("bidding_app_open string resource can not be empty")
            }
        }

        if (rewardedMode.mode != AdRewardedInterstitialMode.OFF.mode) {
            if (application.getString(R.string.bidding_rewarded).isBlank()) {
                throw IllegalStateException("bidding_rewarded string resource can not be empty")
            }
        }

        // The lambda receives the activity to show on and passes it to the same app open loader
        // used by showAppOpenAd.
        AdlibProcessAndActivityLifecycle(application) {
            // A pending system-dialog flag absorbs exactly one trigger: it is reset and nothing is
            // shown, so the following trigger is evaluated normally.
            if (AdManager.systemDialogAppeared) {
                AdManager.systemDialogAppeared = false

                println("AdManager - AdController systemDialogAppeared")
            } else if (!AdManager.hasPurchasedUser(application)) {
                // Non-purchasing users must still pass the minimum gap since the last full-screen
                // ad before the app open ad is requested.
                if (canShowAd()) {
                    this.appOpenAdLoader.showAppOpenAd(it)
                } else {
                    println("AdManager - AdController too frequent ad")
                }
            }
        }
    }

    /**
     * Initializes mobile ads and loads ad objects like app open ad, ad and native ad etc.
     */
    override fun initMobileAds() {

        // init mobile ads
        if (!v_2.p(application.applicationContext)) {
            // SDK initialization is skipped whenever v_2.p returns true for the application
            // context.
            MobileAds.initialize(application)
        }

        // load other ads.
        scope.launch {
            // The other loads are launched only after this call returns, so the app open ad is
            // requested first.
            appOpenAdLoader.loadAppOpenAd(application)

            launch {
                nativeAdPreLoader.preloadAd()
            }

            launch {
                adInterstitial.loadInterstitialAd(application)
            }

            launch {
                // Delays the rewarded load by 7500 ms, measured from the point where the app open
                // load returns.
                delay(7500)

                rewardedAd.loadRewardedAd(application)
            }
        }

        // All five modes are replaced by the remote values; because the loaders share this config,
        // the next mode check in a show method uses the remote settings.
        RemoteConfigHelper(application) { remoteAdConfig ->
            config.appOpenAdMode = remoteAdConfig.appOpenAdMode
            config.rewardedAdMode = remoteAdConfig.rewardedAdMode
            config.interstitialAdMode = remoteAdConfig.interstitialAdMode
            config.nativeAdMode = remoteAdConfig.nativeAdMode
            config.bannerAdMode = remoteAdConfig.bannerAdMode
        }
    }

    /**
     * Try to show app open ad.
     *
     * @param activity current activity is passed.
     */
    override fun showAppOpenAd(activity: Activity) {
        appOpenAdLoader.showAppOpenAd(activity)
    }

    /**
     * Shows inter-stitial ads.
     *
     * @param activity current activity is passed.
     */
    override fun showInterstitialAd(activity: Activity, callback: FullScreenContentCallback?) {
        // When v_2.d is true, the method returns before any flag is read or changed.
        if (v_2.d) {
            return
        }

        // in order not to show ad after onResume.
        if (!AdManager.appOpenAppeared) {
            AdManager.appOpenAppeared = true

            println("AdManager - AdController not show inter ad since app recently foregrounded")
            return
        }

        // Same one-shot handling as in the lifecycle callback: the flag is cleared and this single
        // request is dropped.
        if (AdManager.systemDialogAppeared) {
            AdManager.systemDialogAppeared = false

            println("AdManager - AdController systemDialogAppeared")
            return
        }

        if (AdManager.hasPurchasedUser(application)) {
            return
        }

        if (!canShowAd()) {
            println("AdManager - AdController too frequent ad")
            return
        }

        // A load is requested on every call that clears the gates, before the current state is
        // checked, so an already loaded ad can still be shown below.
        adInterstitial.loadInterstitialAd(application)

        val interstitialAdLoader = adInterstitial
        if (interstitialAdLoader.config.interstitialAdMode == AdInterstitialMode.OFF.mode) {
            println("AdManager - AdInterstitial : AdInterstitialMode is off, so interstitial ads will not be showed")
        } else if (interstitialAdLoader.adBlockActivities.contains(activity.javaClass)) {
            println("AdManager - AdInterstitial : (show) this activity can not show inter-ad")
        } else {
            when (interstitialAdLoader.state) {
                is InterstitialAdState.Loaded -> {
                    // The timestamp is taken before show, so canShowAd counts the pause from the
                    // show attempt rather than from dismissal.
                    AdManager.recentAd = System.currentTimeMillis()
                    interstitialAdLoader.fullScreenContentCallback = callback
                    val interstitialAd =
                        (interstitialAdLoader.state as InterstitialAdState.Loaded).interstitialAd
                    // Records which activity showed this ad unit, keyed by ad unit id; a later
                    // show of the same unit overwrites the entry.
                    AdManager.adUnitActivityNames[interstitialAd.adUnitId] = activity.javaClass.simpleName
                    // Switching to Showing before calling show makes a repeated call land in the
                    // Showing branch instead of showing the same ad twice.
                    interstitialAdLoader.state = InterstitialAdState.Showing(interstitialAd)
                    interstitialAd.show(activity)
                }

                is InterstitialAdState.FailedToShowed -> {
                    // An ad that failed to show is retried exactly like a freshly loaded one, with
                    // the same timestamp, callback and state transition.
                    AdManager.recentAd = System.currentTimeMillis()
                    interstitialAdLoader.fullScreenContentCallback = callback
                    val interstitialAd =
                        (interstitialAdLoader.state as InterstitialAdState.FailedToShowed).interstitialAd
                    AdManager.adUnitActivityNames[interstitialAd.adUnitId] = activity.javaClass.simpleName
                    interstitialAdLoader.state = InterstitialAdState.Showing(interstitialAd)
                    interstitialAd.show(activity)
                }

                is InterstitialAdState.Showing -> {
                    println("AdManager - AdInterstitial : already showing")
                }

                else -> {}
            }
        }
    }

    /**
     * Shows rewarded inter-stitial ads.
     *
     * @param activity current activity is passed.
     * @param onUserEarnedRewardListener user earned reward callback listener.
     */
    override fun showRewardedAd(
        activity: FragmentActivity,
        callback: FullScreenContentCallback?,
        onUserEarnedRewardListener: OnUserEarnedRewardListener
    ) {
        // Unlike interstitials, rewarded ads skip the system-dialog, recent-foreground and
        // frequency checks; only purchase status, mode and loaded state apply.
        if (AdManager.hasPurchasedUser(application)) {
            return
        }

        val rewardedAdLoader = this.rewardedAd
        if (rewardedAdLoader.config.rewardedAdMode == AdRewardedInterstitialMode.OFF.mode) {
            println("AdManager - AdRewarded : AdRewardedInterstitialMode is off, so rewarded interstitial ads will not be showed")
        } else if (rewardedAdLoader.state is RewardedAdState.Loaded) {
            AdManager.recentAd = System.currentTimeMillis()
            rewardedAdLoader.fullScreenContentCallback = callback
            val loadedRewardedAd = (rewardedAdLoader.state as RewardedAdState.Loaded).rewardedAd
            AdManager.adUnitActivityNames[loadedRewardedAd.adUnitId] = activity.javaClass.simpleName
            rewardedAdLoader.state = RewardedAdState.Showing(loadedRewardedAd)
            // The listener receives the reward item unchanged, and it only fires if the ad reports
            // that the user earned the reward.
            loadedRewardedAd.show(activity) { rewardItem ->
                onUserEarnedRewardListener.onUserEarnedReward(rewardItem)
            }
        }
    }

    /**
     * Checks whether rewarded is ready to shown or not.
     *
     * @return returns true if it is ready, false otherwise.
     */
    override fun isRewardedAdReady(): Boolean {
        if (config.rewardedAdMode != AdRewardedInterstitialMode.OFF.mode) {
            val rewardedAdLoader = this.rewardedAd
            // request a new rewarded ad when none is loaded
            if (rewardedAdLoader.state !is RewardedAdState.Loaded) {
                // The load is posted to the loader's handler and runs later, so the check below
                // still sees the old state and this call returns false even though a load was
                // started.
                rewardedAdLoader.handler.post {
                    rewardedAdLoader.loadRewardedAd(rewardedAdLoader.application)
                }
            }
            if (rewardedAdLoader.state is RewardedAdState.Loaded) {
                return true
            }
        }
        return false
    }

    /**
     * Banner mode.
     */
    override fun getBannerMode(): AdBannerMode =
        AdBannerMode.valueOf(config.bannerAdMode)

    /**
     * Returns native ad from state flow object.
     */
    override fun getNativeAd(): Flow<NativeAdResult> = nativeAdPreLoader.getNativeAd()

    /**
     * App open ad state flow object.
     */
    override fun getAppOpenStateFlow(): StateFlow<*> =
        this.appOpenAdLoader.appOpenAdStateFlow

    /**
     * App open ad event flow object.
     */
    override fun getAppOpenEventFlow(): StateFlow<*> =
        this.appOpenAdLoader.appOpenAdEventFlow

    /**
     * App open ad loader.
     */
    private val appOpenAdLoader: AdAppOpen
        get() = appOpenAd

    /**
     * Checks whether enough time passed since the last shown ad.
     *
     * @return returns true if it can be shown, false otherwise.
     */
    private fun canShowAd(): Boolean {
        // The interval is at least one second. With a pause interval of 30 and a last ad 10,000 ms
        // ago, the comparison is 10,000 >= 30,000, so false; a value of 0 or less becomes 1,
        // requiring 1,000 ms.
        val pauseIntervalInSeconds = max(1L, AdManager.pauseInterval(application))
        val currentTime = System.currentTimeMillis()
        return currentTime - AdManager.recentAd >= pauseIntervalInSeconds * 1000
    }
}
