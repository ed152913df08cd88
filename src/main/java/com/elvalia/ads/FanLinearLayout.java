/*
 * Extends LinearLayout to log every touch event dispatched to it, and otherwise behaves exactly
 * like its parent class.
 */
package com.elvalia.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FanLinearLayout extends LinearLayout {

    public FanLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs at error level on every dispatch, moves included, then returns the parent's result
        // so touch handling is unchanged.
        Log.e("FanLinearLayout","fanShield false");
        return super.dispatchTouchEvent(ev);
    }

    public FanLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FanLinearLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
