/*
 * Collects the ad library's state flow for the splash screen and hands each state to the collector
 * built by adStateCollector(adStateFlow).
 */
package com.elvalia.sticker_maker.ui

import com.elvalia.adlib.AdManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

// Forwards the ad library's state into the splash screen's ad state flow.
internal class SplashAdStateCollector(
  val adStateFlow: Flow<SplashActivity.AdState>
): suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // run returns Unit whenever AdManager.instance is non-null, so the elvis branch throws only
    // when the instance is null.
    AdManager.instance?.run {
      // collectLatest cancels the previous handler when a newer state arrives, and this call
      // suspends for as long as the library flow keeps emitting.
      stateFlow().collectLatest(adStateCollector(adStateFlow))
    } ?: throw IllegalStateException(
        "Did you forgot to add AdManager.initialize() in your Application onCreate().")
  }
}
