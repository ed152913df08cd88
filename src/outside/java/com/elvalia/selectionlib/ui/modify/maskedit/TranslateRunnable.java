package com.elvalia.selectionlib.ui.modify.maskedit;

import android.graphics.Matrix;

/**
 * Animates a matrix shift on the view in four equal steps, sharing the step counter stored on the
 * view.
 */
public final class TranslateRunnable implements Runnable {
    public final ModifyView view;
    public final float translateX;
    public final float translateY;

    public TranslateRunnable(ModifyView view, float translateX, float translateY) {
        this.view = view;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    // Applies a quarter of the offset per step and reschedules itself until four steps have run
    @Override
    public final void run() {
        view.translateStep++;
        view.drawMatrix.postTranslate(translateX / 4, translateY / 4);
        // Stops once the view's counter reaches 4. If the counter is already 4 or more when
        // posted, only one step runs.
        if (view.translateStep < 4) {
            view.postDelayed(this, 3);
        }
        view.postInvalidate();
    }
}
