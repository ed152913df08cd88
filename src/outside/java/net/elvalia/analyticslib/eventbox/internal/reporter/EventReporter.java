package net.elvalia.analyticslib.eventbox.internal.reporter;

import kotlin.coroutines.Continuation;

import net.elvalia.analyticslib.eventbox.Event;

import runtime.KotlinUnit;

/**
 * Returns Object so a suspending implementation can finish through the continuation.
 */
public interface EventReporter {
    /**
     * Reports the given event.
     *
     * @param event Event that needs to be reported.
     */
    Object report(Event event, Continuation<? super KotlinUnit> continuation);

}
