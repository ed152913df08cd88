package net.elvalia.analyticslib.eventbox.internal.logger;

import functions.ValueSupplier;

/**
 * Logger used inside the event box.
 */
public interface EventLogger {
    /**
     * Logs the value produced by the given supplier.
     */
    void logEvent(ValueSupplier message);

    /**
     * Logs the given error together with a lazily supplied message.
     */
    void logError(Throwable throwable, ValueSupplier<String> getErrorDebugMessage);

    /**
     * Static helpers only. The class is final and holds no state.
     */
    final class LoggerHelpers {
        /**
         * Logs an {@link IllegalStateException} through {@link EventLogger#logError}.
         */
        public static void logIllegalState(EventLogger logger, IllegalStateException illegalStateException) {
            // The same message supplier is passed for every exception, so the debug message does
            // not depend on it.
            logger.logError(illegalStateException, Logger$error$1.e);
        }
    }
}
