/*
 * Forwards every ad state except IDLE to the wrapped downstream collector and discards IDLE values
 * without emitting.
 */
package com.elvalia.sticker_maker.ui

import kotlinx.coroutines.flow.FlowCollector

internal class AdStateInSecondTimeoutFilterCollector(
  private val downstream: FlowCollector<SplashActivity.AdState>
) : FlowCollector<SplashActivity.AdState> {
  override suspend fun emit(value: SplashActivity.AdState) {
    // Repeated non-IDLE states are each forwarded, with no deduplication.
    if(value != SplashActivity.AdState.IDLE)
      downstream.emit(value)
  }
}
