/*
 * One-shot pre-draw hook: it unregisters before the action runs, so a redraw that the action
 * causes does not repeat it, and returning true lets the frame draw.
 */
package com.elvalia.adlib;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs an action once, just before the view is next drawn.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final View view;
    private final Runnable action;

    PreDrawListener(View view, Runnable action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        action.run();
        return true;
    }
}
