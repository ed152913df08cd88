/*
 * Drives the app under Robolectric and asserts which ad units are requested, in what order, and
 * when none are requested at all. The test-side MobileAds logs every request with its format and
 * unit id, and requested() filters that log. settle() and waitUntil let queued main-looper work
 * run, and nativeFill decides whether a native request is filled. Several ad classes keep their
 * waterfall index and loading flags in static fields, so the tests set or reset these by hand.
 * tearDown clears server records, the purchased flag and the native fill so that no test leaks
 * into the next.
 */
package com.elvalia.sticker_maker

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.lifecycle.lifecycleScope
import android.app.Activity
import com.elvalia.adlib.AdAppOpen
import com.elvalia.adlib.AdNativeDialog
import com.elvalia.adlib.AdUtil
import com.elvalia.adlib.ExitAdProvider
import com.elvalia.appchecklib.AppCheck
import com.elvalia.appchecklib.datasource.remote.AppCheckServer
import com.elvalia.appchecklib.datasource.remote.model.AppCheckRemoteData
import com.elvalia.dialogslib.actionbottomsheet.ActionBottomSheetDialog
import com.elvalia.selectionlib.activity.SelectionActivity
import com.elvalia.sticker_maker.TestSupport.startApp
import com.elvalia.sticker_maker.TestSupport.storePack
import com.elvalia.sticker_maker.TestSupport.waitUntil
import com.elvalia.sticker_maker.ui.SplashActivity
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity
import com.elvalia.sticker_maker.ui.stickerpack.main.MainActivity
import com.elvalia.sticker_maker.util.ConsentResult
import com.elvalia.sticker_maker.util.showConsent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.internal.ads.j0_2
import com.google.firebase.analytics.FirebaseAnalytics
import com.telriro.premiumhelper.PremiumHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * A getter, so each access returns the Application of the test currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Each test starts with an empty store and an empty request log, because requested() reads
        // the whole log.
        TestSupport.resetDatabase()
        MobileAds.clearRequests()
    }

    @After
    fun tearDown() {
        // Resets state that tests write and the next test would otherwise inherit: the app-check
        // records, the purchased flag reached through a_2, and the native fill.
        AppCheckServer.records.clear()
        PremiumHelper.a_2.a().purchased = false
        MobileAds.nativeFill = null
    }

    /**
     * The log keeps its order, so comparing the result with a list also checks the order of the
     * waterfall. For example, two app_open requests come back as their two unit ids in request
     * order.
     */
    private fun requested(format: String) = MobileAds.getRequests().filter { it.format == format }.map { it.adUnitId }

    /** Runs the main looper for half a second, long enough for an ad request that is still to come. */
    private fun settle() {
        // The deadline is wall-clock time taken once, so the condition turns true only after 500
        // real milliseconds.
        val end = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > end }
    }

    @Test
    fun appOpenAdLoadsAtStartAndEndsInNoFill() {
        // The manifest's provider attaches the process lifecycle before the first activity; Robolectric creates none.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        var next: Intent? = null
        // The splash starts the next screen by itself. Its intent is taken from the shadow
        // application and used to build MainActivity by hand.
        waitUntil { next = shadowOf(app).nextStartedActivity; next != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()

        val ids = listOf(R.string.app_open_ad_id_highest, R.string.app_open_ad_id_high).map(app::getString)
        // The log must equal exactly these two ids in this order, and loading must be over. A
        // third unit or a different order keeps the wait from ending.
        waitUntil { requested("app_open") == ids && !AdAppOpen.isLoadingAd }
        assertFalse(AdAppOpen.isAdLoaded)

        // Back to the background, as ProcessLifecycleOwner is one object for all tests of this JVM.
        splash.pause().stop()
        main.pause().stop()
        // ProcessLifecycleOwner dispatches its stop after a delay, so one second of looper time
        // lets it arrive before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * A fixed native ad whose headline filledNativeAdShowsItsHeadlineOnTheMainScreen looks for.
     * Every optional field returns null.
     */
    private fun nativeAd() = object : NativeAd() {
        override fun getHeadline() = "Sticker fonts"
        override fun getBody() = "Type on your stickers"
        override fun getCallToAction() = "Install"
        override fun getIcon(): Image? = null
        override fun getMediaContent() = MediaContent { 1.9f }
        override fun getPrice(): String? = null
        override fun getStore(): String? = null
        override fun getStarRating(): Double? = null
        override fun getResponseInfo(): ResponseInfo? = null
        override fun setOnPaidEventListener(listener: OnPaidEventListener?) {}
    }

    @Test
    fun appOpenAdLoadedWithoutActivityThenFailingToShowIsDropped() {
        val appOpen = AdAppOpen(app)
        // Captures the callback the ad receives, so the test can play a failed show through it.
        // show() itself does nothing.
        var shown: FullScreenContentCallback? = null
        val ad = object : AppOpenAd() {
            override fun getAdUnitId() = "app-open-unit"
            override fun getResponseInfo() = ResponseInfo("adapter")
            override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { shown = callback }
            override fun setOnPaidEventListener(listener: OnPaidEventListener?) {}
            override fun show(activity: Activity) {}
        }
        try {
            // The load is started, then loadCallback.onAdLoaded hands over the ad at once, as if
            // the network had answered.
            appOpen.fetchAd()
            // loaded before any activity started: kept for later
            appOpen.loadCallback.onAdLoaded(ad)
            assertTrue(appOpen.isAdAvailable())

            // Puts the object in the state of an app in the foreground with an activity on screen
            // before asking it to show.
            appOpen.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
            appOpen.foregroundTime = System.currentTimeMillis()
            AdAppOpen.setStopped(false)
            appOpen.showAdIfAvailable()
            // Fails the show through the captured callback. After that, the ad must no longer
            // count as available.
            shown!!.onAdFailedToShowFullScreenContent(AdError(0, "Ad failed to show.", "com.google.android.gms.ads"))
            assertFalse(appOpen.isAdAvailable())
        } finally {
            // Undoes the lifecycle and activity-callback registrations and the static loading
            // flags, even when an assertion fails, so later tests start from index 0 with nothing
            // loading or loaded.
            ProcessLifecycleOwner.get().lifecycle.removeObserver(appOpen)
            app.unregisterActivityLifecycleCallbacks(appOpen)
            AdAppOpen.adIdIndex = 0
            AdAppOpen.isLoadingAd = false
            AdAppOpen.isAdLoaded = false
        }
    }

    @Test
    fun nativeWaterfallStoppedAtTheZeroFloorStartsAgainFromTheTop() {
        // Each settle lets the requests that startup and the dialog's construction begin run out
        // before the index is set by hand.
        val main = startApp()
        settle()
        val dialog = AdNativeDialog(main)
        settle()
        // as after a fill at a middle position: the next load starts there and fails down to the zero floor
        dialog.adIdIndex = 4
        dialog.loadAd(main)
        settle()
        // The log is cleared so that the first native request after this is the one made by the
        // second loadAd.
        MobileAds.clearRequests()
        dialog.loadAd(main)
        // top is the entry at index 7 of activeAdList. The first new request must use its unit id.
        val top = dialog.activeAdList[7] as AdUtil.AdUnitFloor
        assertEquals(main.getString(top.adUnitResId), requested("native").first())
    }

    @Test
    fun exitAdLogsTheFilledPriceAndRequestsAgainAfterStoppingAtTheFloor() {
        // ExitAdProvider keeps its state in static fields. Index, failure count, idle and
        // availability are set before the editor activity starts a load.
        ExitAdProvider.adIdIndex = 0
        ExitAdProvider.failureCount = 0
        ExitAdProvider.isIdle = true
        ExitAdProvider.isAdAvailable = true
        // The cpm logged with ls_ad_loaded must equal the price of activeAdSlots[7].
        val filledPrice = ExitAdProvider.activeAdSlots[7].price
        // Clears earlier events so that single below finds only the event from this load.
        FirebaseAnalytics.clear()
        MobileAds.nativeFill = nativeAd()
        val editor = Robolectric.buildActivity(SelectionActivity::class.java).setup().get()
        waitUntil { FirebaseAnalytics.events.any { it.name == "ls_ad_loaded" } }
        // single throws if ls_ad_loaded was logged more than once, so this line also checks that
        // the load was logged only once.
        assertEquals(filledPrice, FirebaseAnalytics.events.single { it.name == "ls_ad_loaded" }.params["cpm"])

        // the next request starts at a middle slot and fails down to the 0.00 floor
        MobileAds.nativeFill = null
        ExitAdProvider.adIdIndex = 4
        ExitAdProvider.requestNativeAd(editor)
        settle()
        // Availability is set again and the log cleared before refreshAd, so take(1) is the first
        // unit refreshAd asks for.
        ExitAdProvider.isAdAvailable = true
        MobileAds.clearRequests()
        ExitAdProvider.refreshAd(editor)
        assertEquals(listOf(editor.getString(ExitAdProvider.activeAdSlots[7].adIdResId)), requested("native").take(1))
    }

    @Test
    fun mainScreenRequestsBannerIntoItsContainerAndNativeAd() {
        val main = startApp()
        // The AdView is the first child of the banner container.
        val adView = main.findViewById<FrameLayout>(R.id.banner).getChildAt(0) as AdView
        // The first banner request uses the highest unit, and the unit the AdView carries is also
        // in the log.
        assertEquals(main.getString(R.string.banner_ad_id_highest), requested("banner").first())
        assertTrue(adView.adUnitId in requested("banner"))
        assertTrue(requested("native").isNotEmpty())
    }

    @Test
    fun filledNativeAdShowsItsHeadlineOnTheMainScreen() {
        MobileAds.nativeFill = nativeAd()
        val main = startApp()
        val container = main.findViewById<LinearLayout>(R.id.native_ad_container)
        // Waits because the filled ad is added to the container some time after startup.
        waitUntil { container.childCount == 1 }
        assertEquals("Sticker fonts", container.findViewById<TextView>(R.id.appinstall_headline).text.toString())
    }

    /** Taps the only pack of the list and checks that its detail screen opens. */
    private fun openPack(main: MainActivity) {
        // Expects exactly one card, so the tests that call this store only one pack.
        val list = main.binding.stickerPackRecyclerView
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // nextStartedActivity also removes the intent from the shadow's queue, so later checks do
        // not see it again.
        assertEquals(StickerPackDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun openingAPackRequestsAnInterstitial() {
        storePack("p1", "Cats", "Ann")
        val main = startApp()
        val adManager = j0_2.j!!
        // The counter is read before opening, so the test checks a change of one rather than a
        // total carried over from earlier tests.
        val before = adManager.interstitialRequests
        openPack(main)
        waitUntil { adManager.interstitialRequests == before + 1 }
    }

    @Test
    fun reviewerOpensPacksWithoutInterstitial() {
        storePack("p1", "Cats", "Ann")
        val main = startApp()
        val adManager = j0_2.j!!
        val before = adManager.interstitialRequests
        // The real active network, its capabilities and its info are kept so that each case can
        // put them back.
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val network = shadowOf(manager)
        val active = manager.activeNetwork
        val capabilities = manager.getNetworkCapabilities(active)
        val info = manager.activeNetworkInfo
        // Each case changes one condition, opens the pack, waits, and checks the counter is still
        // at before, then undoes the change. All three cases are compared with the same starting
        // count.
        fun openWithoutAd(setUp: () -> Unit, undo: () -> Unit) {
            setUp()
            openPack(main)
            settle()
            assertEquals(before, adManager.interstitialRequests)
            undo()
        }
        // the active network goes through a VPN
        val vpn = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN) }
        // Switches to VPN capabilities and back to the saved ones.
        openWithoutAd({ network.setNetworkCapabilities(active, vpn) }, { network.setNetworkCapabilities(active, capabilities) })
        // no active network
        openWithoutAd({ network.setActiveNetworkInfo(null) }, { network.setActiveNetworkInfo(info) })
        // the app-check server names the user a reviewer; fetched as at the app's start
        openWithoutAd({
            AppCheckServer.records[app.packageName] = AppCheckRemoteData(null, null, null, null, true, null)
            runBlocking { AppCheck.instance!!.repository.fetchAppCheckData() }
        }, {})
    }

    @Test
    fun appCheckCodesAWesternLongitudeInThreeDigits() {
        AppCheckServer.records[app.packageName] = AppCheckRemoteData(null, null, 34.1, -118.2, false, null)
        // Fetches once from the server record, then takes the first value that the repository's
        // data flow emits.
        val data = runBlocking { AppCheck.instance!!.repository.run { fetchAppCheckData(); getAppCheckData().first() } }
        assertEquals("124062", data.codedCoordinates)
    }

    @Test
    fun paidUserGetsNoAds() {
        // Set before startApp so that the purchase holds from launch. tearDown clears it.
        PremiumHelper.a_2.a().purchased = true
        storePack("p1", "Cats", "Ann")
        val main = startApp()
        val before = j0_2.j!!.interstitialRequests
        openPack(main)
        Robolectric.buildActivity(SelectionActivity::class.java).setup()
        settle()
        // No request of any format, and no interstitial, after opening a pack and the editor.
        assertEquals(emptyList<MobileAds.Request>(), MobileAds.getRequests())
        assertEquals(before, j0_2.j!!.interstitialRequests)
    }

    @Test
    fun exitSheetRequestsItsNativeAd() {
        val main = startApp()
        MobileAds.clearRequests()
        main.onBackPressed()
        // Back on the main screen opens the exit sheet, whose native request this waits for.
        waitUntil { requested("native").isNotEmpty() }
        val sheet = main.supportFragmentManager.fragments.filterIsInstance<ActionBottomSheetDialog>().single()
        // Exactly one native request, for the exit unit.
        assertEquals(listOf(main.getString(R.string.ph_exit_native_ad_id)), requested("native"))
        // With no fill set, the sheet hides its ad container once the request ends.
        waitUntil { sheet.binding.nativeAdContainer.visibility == View.GONE }
    }

    @Test
    fun consentRequestCompletesWithItsAnswer() {
        val main = startApp()
        var result: ConsentResult? = null
        main.lifecycleScope.launch { result = showConsent(main) }
        // showConsent suspends, so it runs in the activity's scope and the test waits for it to
        // store its answer.
        waitUntil { result != null }
        assertEquals(ConsentResult(canRequestAds = true), result)
    }
}
