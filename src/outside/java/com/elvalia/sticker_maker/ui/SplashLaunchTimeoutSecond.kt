/*
 * Does the same as SplashLaunchTimeoutFirst for the second timeout: it finishes the splash, then
 * cancels launchScope if that scope is still active.
 */
package com.elvalia.sticker_maker.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

internal class SplashLaunchTimeoutSecond(
  val activity: SplashActivity,
  val launchScope: CoroutineScope
): suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    activity.finishSplash()
    if (launchScope.isActive) {
      launchScope.cancel()
    }
  }
}
