/*
 * Hosts the server-driven screen. onCreate sets Compose content that gets a ServerDrivenViewModel,
 * collects its uiState flow and passes each value to ContentView, so every new state recomposes
 * the screen. Fullscreen mode is reapplied on every window focus change.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.s_2
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telriro.premiumhelper.PremiumConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.relaunch.RelaunchHandler
import com.telriro.premiumhelper.util.FullscreenUtils
import ni.i

public class ServerDrivenActivity : AppCompatActivity(), RelaunchHandler.Marker, i {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        s_2.a(this, null, 3)
        setContent {
            // viewModel() returns the same instance across recompositions and configuration
            // changes, so loaded state is not refetched on rotation.
            val viewModel: ServerDrivenViewModel = viewModel()
            val uiState by viewModel.uiState.collectAsState()
            ContentView(uiState)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val premiumHelper = PremiumHelper.getInstance()
        val isPaywallFullscreen: Boolean = premiumHelper.configuration.get(PremiumConfig.PH_IS_PAYWALL_FULLSCREEN)
        // Fullscreen only while the window has focus and the paywall-fullscreen setting is on;
        // losing focus always turns it off.
        FullscreenUtils.setFullscreen(this, hasFocus && isPaywallFullscreen)
    }
}
