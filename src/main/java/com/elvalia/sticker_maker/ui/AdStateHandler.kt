/*
 * Maps app-open ad events onto the splash screen's ad state flow: Loaded emits LOADED, while load
 * failure, show failure and disabled ads all emit FAILED_TO_LOAD, and other events change nothing.
 */
package com.elvalia.sticker_maker.ui

import com.elvalia.adlib.formats.appopen.AppOpenAdEvent
import kotlinx.coroutines.flow.MutableStateFlow

internal suspend fun AppOpenAdEvent.handleAdState(
    adStateFlow: MutableStateFlow<SplashActivity.AdState>,
) {
    return when (this) {
        is AppOpenAdEvent.Loaded -> {
            adStateFlow.emit(SplashActivity.AdState.LOADED)
        }

        AppOpenAdEvent.FailedToLoad,
        AppOpenAdEvent.FailedToShow,
        AppOpenAdEvent.Disabled -> {
            adStateFlow.emit(SplashActivity.AdState.FAILED_TO_LOAD)
        }

        else -> {}
    }
}
