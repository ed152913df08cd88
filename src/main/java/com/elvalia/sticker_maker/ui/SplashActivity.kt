/*
 * Plays a Lottie splash animation while waiting for an app-open ad, then either shows the ad or
 * opens MainActivity. One coroutine feeds ad events into adStateFlow through handleAdState, and a
 * second waits on that flow for up to two 5-second windows, branching on the first non-IDLE state.
 * LOADED leads, once resumed, to checkForceUpdate, which shows the ad unless the remote minimum
 * version is above this build's version code. Every navigation waits for the resumed state, then
 * finishes this activity and cancels its own coroutine.
 */
package com.elvalia.sticker_maker.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.google.android.play.core.assetpacks.z0_2
import com.elvalia.sticker_maker.BuildConfig
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.ui.stickerpack.main.MainActivity
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class SplashActivity : AppCompatActivity() {

    private var animationView: LottieAnimationView? = null
    /**
     * Reset when the ad wait begins; navigateToMainWithDelayIfNeed measures the elapsed splash
     * time from it.
     */
    private var startTime = System.currentTimeMillis()

    /**
     * IDLE means no outcome yet, so the waiters skip it and take only the first LOADED or
     * FAILED_TO_LOAD.
     */
    enum class AdState {
        IDLE,
        LOADED,
        FAILED_TO_LOAD
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Started again with CLEAR_TOP: go straight to the main screen without the splash
        if ((intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP) == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            navigateToMain(false)
            return
        }

        setContentView(R.layout.activity_splash)
        animationView = findViewById(R.id.animationView)
        animationView!!.setAnimation(R.raw.splash_screen_animation)

        // A null bundle means a fresh creation, so onFreshLaunch is not called again when the
        // activity is recreated.
        if (savedInstanceState == null) {
            val adManager = z0_2.n
                ?: throw IllegalStateException("Did you forgot to add AdManager.initialize() in your Application onCreate().")
            adManager.onFreshLaunch()
        }

        val adStateFlow = MutableStateFlow(AdState.IDLE)

        lifecycleScope.launch {
            val adManager = z0_2.n
                ?: throw IllegalStateException("Did you forgot to add AdManager.initialize() in your Application onCreate().")
            // Collection runs until lifecycleScope is cancelled, so later events keep updating the
            // flow.
            adManager.appOpenAdEvents.collect { it.handleAdState(adStateFlow) }
        }

        // Wait up to two 5 s windows for the app-open ad; go on to the main screen if it does not load
        lifecycleScope.launch {
            startTime = System.currentTimeMillis()
            val firstResult = withTimeoutOrNull(5000) {
                adStateFlow.first { it != AdState.IDLE }
            }

            when {
                firstResult == AdState.LOADED -> {
                    // Deferred until resumed, so the update check and ad display never run while
                    // the activity is in the background.
                    lifecycle.whenResumed {
                        checkForceUpdate()
                    }
                }

                // Reached on an early failure: for example, FAILED_TO_LOAD at 2 s returns that
                // value, so the app skips the second window and navigates.
                adStateFlow.value != AdState.IDLE -> {
                    navigateToMain(true)
                }

                else -> {
                    // The first window timed out with the state still IDLE, so this gives up to 10
                    // s in total; a second timeout or a failure both navigate.
                    val secondResult = withTimeoutOrNull(5000) {
                        adStateFlow.first { it != AdState.IDLE }
                    }

                    when (secondResult) {
                        AdState.LOADED -> lifecycle.whenResumed {
                            checkForceUpdate()
                        }
                        else -> navigateToMain(true)
                    }
                }
            }
        }

        // Playback starts only once resumed; onPause and onResume then pause and continue it.
        lifecycleScope.launch {
            lifecycle.whenResumed {
                animationView?.playAnimation()
            }
        }
    }

    override fun onBackPressed() {
        // No back action during splash
    }

    /**
     * splashShowed is false only on the CLEAR_TOP relaunch path, where no splash was drawn.
     */
    private fun navigateToMain(splashShowed: Boolean) {
        lifecycleScope.launch {
            // Captured here because inside whenResumed the receiver is a different scope.
            val scope = this
            lifecycle.whenResumed {
                val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
                // Forward shared or edited content to the main screen
                if (intent.action == Intent.ACTION_EDIT || intent.action == Intent.ACTION_SEND) {
                    intent.extras?.let { mainIntent.putExtras(it) }
                    mainIntent.action = intent.action
                    mainIntent.data = intent.data
                }
                mainIntent.putExtra("splashShowed", splashShowed)
                mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(mainIntent)
                finish()
                // Cancels the launching coroutine, so nothing else runs in it after the activity
                // finishes.
                if (scope.isActive) {
                    scope.cancel()
                }
            }
        }
    }

    private fun navigateToMainWithDelayIfNeed() {
        // Keeps the splash visible for at least 5 s from startTime: for example, 3200 ms elapsed
        // gives a 1800 ms delay.
        val elapsedTime = System.currentTimeMillis() - startTime
        if (elapsedTime >= 5_000) {
            navigateToMain(true)
        } else {
            lifecycleScope.launch {
                delay(5000 - elapsedTime)
                navigateToMain(true)
            }
        }
    }

    private fun checkForceUpdate() {
        val config = androidx.sqlite.db.framework.d_2.o
            ?: throw IllegalStateException("Did you forgot to add RemoteConfig.initialize() in your Application onCreate().")
        // If this build's version code is below the remote minimum, the ad is skipped and the app
        // goes to the main screen.
        val remoteForceVersionCode: Long = config.getLong("force_update_min_version")
        val myAppVersionCode = BuildConfig.VERSION_CODE

        if (myAppVersionCode < remoteForceVersionCode) {
            navigateToMainWithDelayIfNeed()
        } else {
            val adManager = z0_2.n
                ?: throw IllegalStateException("Did you forgot to add AdManager.initialize() in your Application onCreate().")
            adManager.showAppOpenAd(this)
        }
    }

    override fun onPause() {
        animationView?.pauseAnimation()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        animationView?.resumeAnimation()
    }

    override fun onDestroy() {
        // Any exception from clearing the cache is swallowed, so super.onDestroy still runs.
        runCatching { LottieCompositionFactory.clearCache(this) }
        super.onDestroy()
    }

}
