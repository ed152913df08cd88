/*
 * An ImageView whose measured height is always forced to match its measured width, so it is always
 * laid out as a square sized by the width its parent allows.
 */
package com.elvalia.gallerylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class GallerySquareImageView extends ImageView {
    public GallerySquareImageView(Context context) {
        super(context);
    }

    public GallerySquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GallerySquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first so the width respects the parent's spec; only that width
        // is kept. For example, a 320x180 result becomes 320x320. The method is final, so
        // subclasses cannot change this.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
