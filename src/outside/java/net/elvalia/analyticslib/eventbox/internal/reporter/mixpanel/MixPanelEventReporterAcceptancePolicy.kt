/*
 * Decides whether a Mixpanel event may be sent. accept checks the name and attribute keys against
 * reserved keys and reserved prefixes, and checks name, key and value lengths. It reports all
 * problems found in one logged error and rejects on any of them. Only after these checks pass must
 * every setup condition and then every per-event condition hold.
 */
package net.elvalia.analyticslib.eventbox.internal.reporter.mixpanel

import net.elvalia.analyticslib.eventbox.EventCondition
import net.elvalia.analyticslib.eventbox.EventRequest
import net.elvalia.analyticslib.eventbox.SetupCondition
import net.elvalia.analyticslib.eventbox.internal.logger.Logger
import net.elvalia.analyticslib.eventbox.internal.reporter.AcceptancePolicy

import validation.LoggerHolder
import validation.ReservedKeys

internal class MixPanelEventReporterAcceptancePolicy(
  private val logger: LoggerHolder,
  private val setupConditions: List<SetupCondition>,
  private val eventConditions: List<EventCondition>
) : AcceptancePolicy {

  override suspend fun accept(eventRequest: EventRequest): Boolean {
    // Keys are lowercased before lookup, so a reserved key matches in any case; this result is
    // folded into isReservedEventName.
    val hasReservedKeysInEventAttributes =
      eventRequest.attributes.keys.map { it.lowercase() }.any { it in ReservedKeys.keys }

    val isReservedEventName = eventRequest.name.lowercase() in ReservedKeys.keys || hasReservedKeysInEventAttributes

    // Unlike the reserved-key lookup, the prefix checks are case-sensitive: "MP_x" passes here
    // while "mp_x" fails.
    val hasReservedPrefixInEventKey =
      eventRequest.name.startsWith("$") ||
        eventRequest.name.startsWith("mp_") ||
        eventRequest.attributes.keys.any { it.startsWith("$") || it.startsWith("mp_") }

    // The name must be shorter than 200 characters, so a 200-character name fails; values are
    // checked through their toString() text.
    val isReservedKeysValueLengthNotExceeds = (eventRequest.name.length < 200)
            && !ReservedKeys.exceedsMaxLength(eventRequest.attributes.keys.toList())
            && !ReservedKeys.exceedsMaxLength(eventRequest.attributes.values.map { it.toString() })

    val errorMessages = mutableListOf<String>().apply {
      if (isReservedEventName) {
        add("Check you event attributes doesn't include reserved keys.")
      }
      if (hasReservedPrefixInEventKey) {
        add("Check you event attributes doesn't start with reserved prefix.")
      }
      if (!isReservedKeysValueLengthNotExceeds) {
        add("Check you event key/value length. Make sure key/values are max 200 character long.")
      }
    }

    if (errorMessages.isNotEmpty()) {
      Logger.logError(logger.config, IllegalStateException("Mixpanel Acceptance Policy Error! $errorMessages "))
    }

    if (isReservedEventName || hasReservedPrefixInEventKey || !isReservedKeysValueLengthNotExceeds) {
      return false
    }

    // all returns true on an empty list, so with no conditions configured, an event that passes
    // the checks above is accepted.
    if (!setupConditions.all { it.isSatisfied() }) {
      return false
    }

    return eventConditions.all { it.isSatisfied(eventRequest) }
  }
}
