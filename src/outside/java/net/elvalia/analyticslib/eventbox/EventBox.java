package net.elvalia.analyticslib.eventbox;

import flows.StateFlows;

import kotlinx.coroutines.flow.StateFlowImpl;

import runtime.KotlinUnit;

public final class EventBox {
    public static final StateFlowImpl initialized = StateFlows.create(Boolean.FALSE);
    public static EventBoxBackend backend;

    /**
     * Throws IllegalStateException while no backend is set. Events are not kept for later.
     */
    public static void post(Event action) {
        // Stays null only when there is no backend.
        KotlinUnit unit = null;
        EventBoxBackend backend = EventBox.backend;
        if (backend != null) {
            backend.dispatch(action);
            unit = KotlinUnit.INSTANCE;
        }
        if (unit == null) {
            throw new IllegalStateException("Did you forget to add EventBox.initialize() " +
                    "in your Application onCreate().");
        }
    }
}
