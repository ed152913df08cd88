/*
 * Drops every ad state except LOADED and emits each match to the wrapped downstream collector.
 */
package com.elvalia.sticker_maker.ui

import kotlinx.coroutines.flow.FlowCollector

internal class AdStateInFirstTimeoutFilterCollector(
  private val downstream: FlowCollector<SplashActivity.AdState>
) : FlowCollector<SplashActivity.AdState> {
  override suspend fun emit(value: SplashActivity.AdState) {
    // Other states return at once, so the upstream goes on to its next value.
    if(value == SplashActivity.AdState.LOADED)
      downstream.emit(value)
  }
}
