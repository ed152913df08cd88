/*
 * Reads the first push token the provider emits and, when it is non-empty, sends it through
 * EventBox as one "fcm_token" event whose attributes carry the token in numbered pieces.
 */
package net.elvalia.analyticslib.eventbox.internal.push

import kotlinx.coroutines.flow.first

import net.elvalia.analyticslib.eventbox.EventBox
import net.elvalia.analyticslib.eventbox.EventRequest

internal class PushTokenSyncer(private val tokenProvider: PushTokenProvider) {
  suspend fun sync() {
    val pushToken = tokenProvider.getPushToken().first()

    // Example: a 250-character token gives part1 and part2 of 99 characters each and part3 of 52.
    if (pushToken.isNotEmpty()) {

      // Split the token into parts of at most 99 characters, reported as part1, part2, ...
      val tokenParts = pushToken.chunked(99)
      val fcmTokenRequest = EventRequest(
        name = "fcm_token",
        attributes = mutableMapOf<String, Any>(
        ).apply {
          tokenParts.forEachIndexed { index, tokenPart ->
            val partNumber = index + 1
            this["part$partNumber"] = tokenPart
          }
        }
      )
      EventBox.sendEvent(fcmTokenRequest)
    }
  }
}
