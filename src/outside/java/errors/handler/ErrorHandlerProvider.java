/*
 * Gives access to an ErrorHandler and a Store of Record values.
 */
package errors.handler;

import stores.Store;

public interface ErrorHandlerProvider {

    ErrorHandler getHandler();

    Store<Record<?>> getEvents();
}
