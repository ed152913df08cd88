/*
 * Models a bitmap load outcome as one of three subclasses: Success carries the bitmap, Failure
 * accepts an exception but keeps nothing, Empty holds nothing.
 */
package com.elvalia.selectionlib.utils;

import android.graphics.Bitmap;

public abstract class BitmapResult {
    public static final class Success extends BitmapResult {
        public final Bitmap bitmap;

        public Success(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public static final class Failure extends BitmapResult {
        public Failure(Exception error) {
        }
    }

    public static final class Empty extends BitmapResult {}
}
