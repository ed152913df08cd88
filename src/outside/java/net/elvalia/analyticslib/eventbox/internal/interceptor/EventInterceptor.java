package net.elvalia.analyticslib.eventbox.internal.interceptor;

import kotlin.coroutines.Continuation;

import net.elvalia.analyticslib.eventbox.Event;

/**
 * Returns Object so a suspending implementation can return its result, or suspend and deliver it
 * through the continuation.
 */
public interface EventInterceptor {
    /**
     * Intercepts the given event data and produces the data to go on with.
     *
     * @param data         the intercepted event data.
     * @param continuation receives the resulting event data.
     */
    Object intercept(Event.Data data,
                     Continuation<? super Event.Data> continuation);
}
