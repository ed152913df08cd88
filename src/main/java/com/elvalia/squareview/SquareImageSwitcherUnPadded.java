/*
 * An ImageSwitcher that measures its children through the parent class, then sets itself to a
 * square sized only from the screen captured at construction. On screens at least as wide as tall,
 * the side is the short edge divided by a fixed constant. On taller-than-wide screens it is height
 * minus width over 3.6, or over 3.8 when squareButtonRowCount is 3.
 */
package com.elvalia.squareview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageSwitcher;

/**
 * An implementation of ImageSwitcher that can always fill square area.
 */
public class SquareImageSwitcherUnPadded extends ImageSwitcher {

    public int screenWidth;
    public int screenHeight;

    /**
     * Holds only 2 or 3, set from the XML attribute in the two-argument constructor.
     */
    public int rowCount = 2;

    public SquareImageSwitcherUnPadded(Context context) {
        super(context);
        initDisplaySize(context);
    }

    public SquareImageSwitcherUnPadded(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplaySize(context);

        // get values from attributes
        String attrRowCount = attrs.getAttributeValue(null, "squareButtonRowCount");

        if (attrRowCount != null) {
            try {
                int newRowCount = Integer.parseInt(attrRowCount);
                // Any other value, including unparsable text, keeps the default of 2.
                if (newRowCount == 3) {
                    rowCount = newRowCount;
                }
            } catch (Exception ignored) {}
        }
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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int tmpResultWidth = MeasureSpec.getSize(widthMeasureSpec);
        int tmpResultHeight = MeasureSpec.getSize(heightMeasureSpec);

        float screenMin = 0f;

        if (screenHeight > 0f && screenWidth > 0f) {
            screenMin = Math.min(screenWidth, screenHeight);
        }

        // For a 1920x1080 landscape screen, 1080 / 3.8434165 gives 281; an unknown screen size
        // gives 0.
        int resultDimension = (int) (screenMin / 3.8434165f);

        if (screenHeight > screenWidth) {
            float div;
            if (rowCount == 3) {
                div = 3.8f;
            } else {
                div = 3.6f;
            }
            // With a screen taller than wide this replaces the value above. For 1080x1920:
            // (1920-1080)/3.6 = 233 with 2 rows, and /3.8 = 221 with 3 rows.
            resultDimension = (int) ((screenHeight - screenWidth) / div);
        }

        // The incoming spec sizes do not affect this result.
        setMeasuredDimension(resultDimension, resultDimension);
    }
}
