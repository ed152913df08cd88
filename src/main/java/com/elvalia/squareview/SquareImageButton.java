/*
 * An ImageButton that measures itself as a square whose side comes from the screen size captured
 * at construction. On screens at least as wide as tall, the smaller spec size is scaled by a
 * multiplier chosen from the screen's aspect ratio. On taller-than-wide screens the side is
 * instead height minus width over a divisor, ignoring the spec. The XML attribute
 * squareButtonRowCount="3" selects the smaller three-row divisor.
 */
package com.elvalia.squareview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;

/**
 * An implementation of ImageButton that can always fill the square area.
 */
@SuppressLint("AppCompatCustomView")
public class SquareImageButton extends ImageButton {

    /**
     * Set only by initDisplaySize, which the constructors call once.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Holds only 2 or 3; the attribute below can raise it to 3.
     */
    public int rowCount = 2;

    public SquareImageButton(Context context) {
        super(context);
        initDisplaySize(context);
    }

    public SquareImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDisplaySize(context);

        // get values from attributes
        String attrRowCount = attrs.getAttributeValue(null, "squareButtonRowCount");

        if (attrRowCount != null) {
            try {
                int newRowCount = Integer.parseInt(attrRowCount);
                // Any other value, such as 4 or non-numeric text, leaves the default of 2.
                if (newRowCount == 3) {
                    rowCount = newRowCount;
                }
            } catch (Exception ignored) {}
        }
    }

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

        if (screenHeight > 0 && screenWidth > 0) {
            float screenMax = Math.max(screenHeight, screenWidth);
            float screenMin = Math.min(screenWidth, screenHeight);
            // For example 1920x1080 gives 0.5625, which falls in the second band, so the
            // multiplier is 0.5; 1920x1200 gives 0.625 and keeps 1.0.
            float ratio = screenMin / screenMax;

            if (ratio < 0.561555555555556f) {
                multiplier = 0.4f;
            } else if (ratio < 0.5685f) {
                multiplier = 0.5f;
            } else if (ratio < 0.606f) {
                multiplier = 0.6f;
            }
        }

        // With an 800-pixel spec and multiplier 0.5, the side becomes 400.
        resultDimension = (int) (resultDimension * multiplier);

        if (screenHeight > screenWidth) {
            float div;
            if (rowCount == 3) {
                div = 3.9f;
            } else {
                div = 3.6f;
            }
            // With a screen taller than wide this replaces the spec-based size. For 1080x1920:
            // (1920-1080)/3.6 = 233 with 2 rows, and /3.9 = 215 with 3 rows.
            resultDimension = (int) ((screenHeight - screenWidth) / div);
        }

        // force w and h to be the same
        setMeasuredDimension(resultDimension, resultDimension);
    }
}
