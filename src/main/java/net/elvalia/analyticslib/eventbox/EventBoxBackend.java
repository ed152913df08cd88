package net.elvalia.analyticslib.eventbox;

/**
 * EventBox.post passes each event to dispatch on the backend it holds.
 */
public interface EventBoxBackend {
    /**
     * Initializes the backend.
     */
    void initialize();

    /**
     * Dispatches the given event.
     */
    void dispatch(Event event);
}
