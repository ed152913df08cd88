/*
 * Extends Source with an abstract subscribe taking a Handle callback.
 */
package flow.base;

import callbacks.Callback;

import handles.Handle;

import reactive.Source;

public abstract class SubscribableBase<T> extends Source<T> {
    public abstract void subscribe(Callback<? super Handle> consumer);
}
