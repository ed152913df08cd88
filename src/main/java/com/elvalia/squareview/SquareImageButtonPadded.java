/*
 * An ImageButton that shrinks its smaller spec size by an aspect-ratio multiplier, then adds equal
 * padding on all sides so its outer size grows toward the screen's short side divided by a
 * divider. When the computed padding is zero or negative, a fixed padding from resources is used
 * instead. Both the measured size and the padding are set during onMeasure.
 */
package com.elvalia.squareview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.elvalia.sticker_maker.R;

/**
 * An implementation of ImageButton that can always fill the square area.
 */
@SuppressLint("AppCompatCustomView")
public class SquareImageButtonPadded extends ImageButton {

    public int screenWidth;
    public int screenHeight;

    public SquareImageButtonPadded(Context context) {
        super(context);
        initDisplaySize(context);
    }

    public SquareImageButtonPadded(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplaySize(context);
    }

    public SquareImageButtonPadded(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDisplaySize(context);
    }

    @SuppressLint("NewApi")
    public final void initDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int tmpResultWidth = MeasureSpec.getSize(widthMeasureSpec);
        int tmpResultHeight = MeasureSpec.getSize(heightMeasureSpec);

        int resultDimension = (tmpResultWidth > tmpResultHeight) ? tmpResultHeight : tmpResultWidth;

        float multiplier = 1.0f;

        float divider = 5.0f;

        // Stays 0 when the display size is unknown, which makes the padding gap negative for any
        // positive size, so the resource padding applies.
        float screenMin = 0f;

        if (screenHeight > 0 && screenWidth > 0) {
            float screenMax = Math.max(screenHeight, screenWidth);
            screenMin = Math.min(screenWidth, screenHeight);
            float ratio = screenMin / screenMax;

            // Ratios at or above 0.601 keep 0.9 with divider 5.0; for example 1920x1200 gives
            // 0.625, so the target is 1200/5 = 240.
            multiplier = 0.9f;

            // For 1920x1080 the ratio is 0.5625, so the multiplier is 1.0 and the target is
            // 1080/4.2, about 257.
            if (ratio < 0.5635f) {
                multiplier = 1.0f;
                divider = 4.2f;
            } else if (ratio < 0.601f) {
                divider = 4.5f;
            }
        }

        if (multiplier > 1.0f) {
            multiplier = 1.0f;
        }

        resultDimension = (int) (resultDimension * multiplier);

        // With that 257 target and a 200 spec, the gap is (int) 57.1 = 57, which halves to 28, so
        // the measured side is 256; with a 300 spec the gap is -42, so the resource padding is
        // used.
        int reductionTotal = ((int) ((screenMin / divider) - resultDimension)) / 2;

        // half of the difference between the maximum size and the button size becomes the padding
        int padding = reductionTotal;

        if (reductionTotal <= 0) {
            padding = (int) getResources().getDimension(R.dimen.square_main_square_button_padding);
        }

        // The outer size includes the padding on both sides, so the inner square keeps
        // resultDimension.
        setMeasuredDimension(padding * 2 + resultDimension, padding * 2 + resultDimension);
        setPadding(padding, padding, padding, padding);
    }
}
