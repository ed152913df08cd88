/*
 * Waits on the ad state flow and returns its first state other than IDLE, using
 * AdStateInSecondTimeoutFilter.
 */
package com.elvalia.sticker_maker.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

// Suspends until the ad state leaves IDLE.
internal class AdStateInSecondTimeout(
  val adStateFlow: Flow<SplashActivity.AdState>
): suspend (CoroutineScope) -> SplashActivity.AdState {
  /**
   * This resolves on any non-IDLE state, including LOADED; if the upstream ends while still IDLE,
   * first() throws NoSuchElementException.
   */
  override suspend fun invoke(scope: CoroutineScope): SplashActivity.AdState =
    AdStateInSecondTimeoutFilter(adStateFlow).first()
}
