/*
 * Observable source that turns a list of File objects into their absolute path strings;
 * StickerLibActivity subscribes to it on the io scheduler. It casts the emitter to
 * ObservableCreate.CreateEmitter and calls that emitter's observer directly, so it must be
 * subscribed through ObservableCreate.
 */
package com.elvalia.sticker_maker.ui;

import app.logging.errors.ErrorLogger;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.operators.observable.ObservableCreate;

import java.io.File;
import java.util.List;

public final class FilePathSource<T> implements ObservableOnSubscribe<String> {
    /**
     * A raw list whose elements are cast to File while it is walked; null elements are skipped.
     */
    public final List files;

    public FilePathSource(List files) {
        this.files = files;
    }

    // Emits the absolute path of every file, then completes
    @Override
    public final void subscribe(ObservableEmitter<String> observableEmitter) {
        for (File file : (List<File>) this.files) {
            if (file != null) {
                // A failure on one file is sent as an error and logged, and the loop then goes on
                // to the next file.
                try {
                    String absolutePath = file.getAbsolutePath();
                    ObservableCreate.CreateEmitter emitter = (ObservableCreate.CreateEmitter) observableEmitter;
                    // A null path is reported as an error, and the loop carries on with the
                    // remaining files.
                    if (absolutePath == null) {
                        emitter.onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
                        continue;
                    }
                    // Once the downstream has disposed, paths are no longer delivered, but the
                    // loop still walks the rest of the list.
                    if (!emitter.isDisposed()) {
                        emitter.observer.onNext(absolutePath);
                    }
                } catch (Exception e) {
                    ((ObservableCreate.CreateEmitter) observableEmitter).onError(e);
                    ErrorLogger.log(e);
                }
            }
        }
        // Completion is sent only if the downstream has not disposed. The dispose call in finally
        // releases the emitter even if onComplete throws.
        ObservableCreate.CreateEmitter createEmitter = (ObservableCreate.CreateEmitter) observableEmitter;
        if (!createEmitter.isDisposed()) {
            try {
                createEmitter.observer.onComplete();
            } finally {
                DisposableHelper.dispose(createEmitter);
            }
        }
    }
}
