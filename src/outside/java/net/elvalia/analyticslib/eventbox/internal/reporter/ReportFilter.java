package net.elvalia.analyticslib.eventbox.internal.reporter;

import kotlin.coroutines.Continuation;

import net.elvalia.analyticslib.eventbox.Event;

/**
 * {@link ReportFilter} decides whether an event should be reported.
 */
public interface ReportFilter {

    /**
     * Determines if the specified event should be reported.
     *
     * @param event The event to test.
     * @param continuation receives true if the event should be reported, otherwise false.
     */
    Object shouldReport(Event event, Continuation<? super Boolean> continuation);

}
