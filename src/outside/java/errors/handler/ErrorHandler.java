package errors.handler;

/**
 * Receives exceptions reported to it.
 */
public interface ErrorHandler {

    /**
     * A handler that ignores the exceptions it receives.
     */
    SilentErrorHandler DEFAULT = new SilentErrorHandler();

    /**
     * Reports the given exception.
     */
    void report(Exception exception);

    /**
     * Passes the given exception to {@link #report}.
     */
    default void handle(Exception exception) {
        // Overriding report also changes handle, unless handle is overridden too.
        report(exception);
    }
}
