/*
 * Builds a zero-width, full-height popup whose content layout carries a KeyboardLayoutListener.
 * Each layout pass of that content then measures the keyboard height and forwards it to the given
 * controller view.
 */
package com.elvalia.selectionlib.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.applovin.exoplayer2.support.f0_2;
import com.elvalia.selectionlib.ui.modify.text.AddTextControllerView;

/**
 * PopupWindow that tracks the keyboard height with its own input mode
 */
public final class KeyboardPopupWindow extends PopupWindow {

    /**
     * Zero is used as the popup width, as the background color and, in KeyboardLayoutListener, as
     * the no-keyboard height.
     */
    public static final int DEFAULT_VALUE = 0;

    public KeyboardPopupWindow(
            FragmentActivity activity,
            WindowManager windowManager,
            View anchorView,
            AddTextControllerView listener
    ) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        // MATCH_PARENT makes the layout fill the popup, so its visible frame reflects the
        // keyboard.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(windowManager, layout, listener));
        this.setContentView(layout);
        this.setSoftInputMode(21);

        // INPUT_METHOD_NEEDED declares that the popup needs to interact with the input method.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setWidth(DEFAULT_VALUE);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(DEFAULT_VALUE));
        // This step is deferred through the anchor's message queue instead of running inside the
        // constructor.
        anchorView.post(new f0_2(3, this, anchorView));
    }


}
