package reporting

import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBoxConfig
import net.elvalia.analyticslib.eventbox.internal.reporter.EventReporter

/**
 * Reporter bound to a custom reporter config; report never returns normally for any event.
 */
class CustomEventReporter(
    val custom: EventBoxConfig.Reporter.Custom
) : EventReporter {
    override suspend fun report(event: Event) {
        // Reporting through a custom reporter always ends in a NullPointerException
        throw NullPointerException()
    }

}
