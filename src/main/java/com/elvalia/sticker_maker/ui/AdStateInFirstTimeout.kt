/*
 * Waits on the ad state flow and returns its first LOADED value, which it gets by filtering the
 * flow through AdStateInFirstTimeoutFilter.
 */
package com.elvalia.sticker_maker.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

// Suspends until the ad state becomes LOADED.
internal class AdStateInFirstTimeout(
  val adStateFlow: Flow<SplashActivity.AdState>
): suspend (CoroutineScope) -> SplashActivity.AdState {
  /**
   * first() stops collecting after one match; if the upstream completes with no LOADED state, it
   * throws NoSuchElementException.
   */
  override suspend fun invoke(scope: CoroutineScope): SplashActivity.AdState =
    AdStateInFirstTimeoutFilter(adStateFlow).first()
}
