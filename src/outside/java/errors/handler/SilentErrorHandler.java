/*
 * Implements ErrorHandler with a report method that drops every exception it receives.
 */
package errors.handler;

import debug.DebugConfig;

/**
 * Ignores the reported exceptions.
 */
public final class SilentErrorHandler implements ErrorHandler {

    @Override
    public final void report(Exception e) {
        int i = DebugConfig.level;
    }
}
