/*
 * Hosts a single AdMob anchored adaptive banner inside a FrameLayout. Construction inflates the
 * container layout and stops early when the banner mode is OFF or the v_2.p check passes.
 * Otherwise it starts a background collection that calls release on the main thread when the flow
 * emits true, sizes the banner from the screen width, registers a global-layout listener and loads
 * the ad. loadAd always destroys the previous AdView first, so at most one is held. release undoes
 * all of this: it cancels the collection, destroys the ad, hides the view and removes the layout
 * listener.
 */
package com.elvalia.adlib.formats.banner

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.activity.v_2
import com.android.billingclient.api.a0_2
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.internal.ads.wp2
import com.elvalia.adlib.R
import com.elvalia.adlib.model.AdBannerMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Admob Banner View
 */
class AdBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = DEFAULT_STYLE
) :
    FrameLayout(context, attrs, defStyle) {

    companion object {
        const val DEFAULT_STYLE = 0
    }

    // properties
    private val context: Context = context.applicationContext
    private val handler = Handler()
    private val emptyAdListener by lazy { EmptyAdListener() }
    /**
     * Created once and reused by every AdView that loadAd builds; the empty listeners replace
     * these in destroyAd.
     */
    private val adListener by lazy { AdBannerAdListener(this) }
    private val emptyPaidEventListener: OnPaidEventListener by lazy { EmptyPaidEventListener() }
    private val paidEventListener: OnPaidEventListener by lazy { AdBannerPaidEventListener(this) }
    private var adView: AdView? = null
    private var globalLayoutListener: GlobalLayoutListener? = null
    private var job: Job? = null
    /**
     * Assigned only in initializeState, after the early returns and before the first loadAd.
     */
    private lateinit var adSize: AdSize

    init {
        // Check initialize admob
        initializeState()
    }

    /**
     * Check is admob initialized
     */
    private fun initializeState() {
        // Construction fails with IllegalStateException when a0_2.b is null.
        val adController =
            a0_2.b
                ?: throw IllegalStateException("Did you forgot to add AdManager.initialize() in your Application onCreate().")

        // The layout is inflated before the early returns, so it is present even when no ad will
        // load.
        View.inflate(getContext(), R.layout.adlib_layout_ad_banner, this)

        // check is off
        if (adController.bannerMode() == AdBannerMode.OFF) {
            return
        }

        // check is pro version
        if (v_2.p(context)) {
            return
        }

        // set layout change listener
        globalLayoutListener = GlobalLayoutListener(this)
        // job is still null during construction, so this cancel does nothing there.
        job?.cancel()
        // This scope is not tied to the view's lifecycle; only release cancels it.
        job = CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            if (v_2.b == null) {
                v_2.b = wp2(context)
            }
            @Suppress("UNCHECKED_CAST")
            val proStateFlow = v_2.b.c as Flow<Boolean?>
            proStateFlow
                .collectLatest {
                    // Null and false emissions are ignored, and collectLatest keeps only the
                    // newest value.
                    if (it == true) {
                        // release touches views, so it has to run on the main thread.
                        withContext(Dispatchers.Main) {
                            release()
                        }
                    }
                }
        }

        // set ad size
        val width = Resources.getSystem().displayMetrics.widthPixels
        val density = Resources.getSystem().displayMetrics.density

        // The width is converted from pixels to dp; for example 1080 px at density 2.75 gives
        // 392.7, truncated to 392.
        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            context,
            (width / density).toInt()
        )

        val viewTreeObserver = viewTreeObserver
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }

        // load banner
        loadAd()
    }

    /**
     * Destroy admob banner view
     */
    fun destroyAd() {
        adView?.removeAllViews()
        // Swapping in no-op listeners before destroy means late callbacks from the old AdView no
        // longer reach this view.
        adView?.adListener = emptyAdListener
        adView?.onPaidEventListener = emptyPaidEventListener
        adView?.destroy()
        adView = null
    }

    /**
     * Load admob banner
     */
    fun loadAd() {
        // Destroy before loading.
        destroyAd()

        // compute unit id and check empty state
        val unitId = context.getString(R.string.bidding_banner)
        // With an empty unit id, no ad is shown, because the previous one was already destroyed
        // above.
        if (unitId.isEmpty()) {
            return
        }

        val adView = AdView(context)
        adView.descendantFocusability = FOCUS_BLOCK_DESCENDANTS

        // set ad size
        adView.setAdSize(adSize)

        // set listeners
        adView.adListener = adListener
        adView.onPaidEventListener = paidEventListener

        // set unit id
        adView.adUnitId = unitId
        // Stored before it is attached and loaded, so a later destroyAd can always reach it.
        this.adView = adView

        // This drops the inflated layout and any old child, leaving the AdView as the only child.
        removeAllViews()
        addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Release banner view
     */
    fun release() {
        // Remove handler
        handler.removeCallbacksAndMessages(null)

        // cancel pro state collection
        job?.cancel()

        // destroy any exist banner
        destroyAd()

        // remove all views from container
        removeAllViews()
        // GONE rather than INVISIBLE, so the empty container takes up no layout space.
        visibility = GONE

        // remove global layout listener
        globalLayoutListener?.let {
            // Only a listener that initializeState actually registered is removed.
            viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
    }
}
