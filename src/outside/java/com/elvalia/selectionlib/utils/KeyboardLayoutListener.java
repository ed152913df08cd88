/*
 * On each global layout pass, estimates the soft keyboard height as the display height minus the
 * height of the layout's visible window frame. It then reports that height, whether the keyboard
 * counts as visible, and the orientation to the listener.
 */
package com.elvalia.selectionlib.utils;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elvalia.selectionlib.data.contract.KeyboardHeightListener;
import com.elvalia.selectionlib.ui.modify.text.AddTextControllerView;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final WindowManager windowManager;
    public final LinearLayout layout;
    public final KeyboardHeightListener listener;

    public KeyboardLayoutListener(
            WindowManager windowManager,
            LinearLayout layout,
            AddTextControllerView listener
    ) {
        this.windowManager = windowManager;
        this.layout = layout;
        this.listener = listener;
    }


    @Override
    public final void onGlobalLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(metrics);
        Rect rect = new Rect();
        this.layout.getWindowVisibleDisplayFrame(rect);
        // Example: a 2000 px display and a 1200 px visible frame give 800.
        int keyboardHeight = metrics.heightPixels - (rect.bottom - rect.top);
        boolean isVisible = false;
        // Values under 100 px or taller than the visible frame are treated as no keyboard and
        // reset to 0, which also leaves isVisible false.
        if (keyboardHeight < 100 || keyboardHeight > rect.height()) {
            keyboardHeight = KeyboardPopupWindow.DEFAULT_VALUE;
        }

        boolean isLandscape = metrics.widthPixels > metrics.heightPixels;

        if (keyboardHeight > 0) {
            isVisible = true;
        }

        KeyboardHeightListener heightListener = this.listener;
        // The listener may be null, in which case the measurement is dropped.
        if (heightListener != null) {
            heightListener.onKeyboardHeightChanged(keyboardHeight, isVisible, isLandscape);
        }

    }
}
