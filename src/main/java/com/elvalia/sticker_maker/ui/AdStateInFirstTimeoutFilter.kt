/*
 * Wraps an ad state flow so that each collection passes only LOADED states downstream, by routing
 * every upstream value through a filtering collector.
 */
package com.elvalia.sticker_maker.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AdStateInFirstTimeoutFilter(
  private val upstream: Flow<SplashActivity.AdState>
) : Flow<SplashActivity.AdState> {
  override suspend fun collect(downstream: FlowCollector<SplashActivity.AdState>) {
    // Each collect call builds a new collector bound to that call's own downstream.
    upstream.collect(AdStateInFirstTimeoutFilterCollector(downstream))
  }
}
