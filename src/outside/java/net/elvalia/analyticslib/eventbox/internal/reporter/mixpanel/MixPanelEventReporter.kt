/*
 * Forwards events to Mixpanel. Each event becomes an EventRequest and is checked by the acceptance
 * policy. If accepted, it is tracked through the holder's Mixpanel instance, with its attributes
 * serialized to JSON.
 */
package net.elvalia.analyticslib.eventbox.internal.reporter.mixpanel

import android.util.Log

import json.toJson

import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventRequest
import net.elvalia.analyticslib.eventbox.internal.reporter.AcceptancePolicy
import net.elvalia.analyticslib.eventbox.internal.reporter.EventReporter
import net.elvalia.analyticslib.eventbox.internal.tools.AnalyticsHolder

/**
 *
 * MixPanel event reporting module
 */
internal class MixPanelEventReporter(
  private val analyticsHolder: AnalyticsHolder,
  acceptancePolicy: MixPanelEventReporterAcceptancePolicy
) : EventReporter {

  private val acceptancePolicy: AcceptancePolicy = acceptancePolicy

  override suspend fun report(event: Event) {
    // A null payload is replaced by an empty one before the request is built.
    val eventRequest = EventRequest(event.name, event.data, event.payload.orEmpty())
    val isAccepted = acceptancePolicy.accept(eventRequest)

    if (!isAccepted)
      return

    if (eventRequest.name.isEmpty()) {
      Log.e(TAG, "Event name is not set! Set your event name. Request: $eventRequest")
    }

    // An empty name is logged as an error above but is still tracked, under "unknown", rather than
    // dropped.
    val name = if (eventRequest.name.isEmpty()) "unknown" else eventRequest.name

    analyticsHolder.getMixpanelHolder().getMixpanel().track(
      name,
      eventRequest.attributes.toJson()
    )
  }

}
