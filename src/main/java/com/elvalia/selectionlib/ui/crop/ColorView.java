package com.elvalia.selectionlib.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.ContextCompat;

import com.elvalia.sticker_maker.R;

/**
 * Draws a color swatch as a filled inner circle inside a ring that shows whether the swatch is
 * selected.
 */
public final class ColorView extends AppCompatImageView {
    public float centerX;
    public float centerY;
    public boolean selected;
    public Paint colorPaint;
    public Paint selectedPaint;
    public Paint defaultPaint;

    public ColorView(Context context) {
        this(context, null, 0);
    }

    public ColorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ColorView(Context context, AttributeSet attributeSet, int i2) {
        super(context, attributeSet, i2);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the circle edges.
        this.colorPaint = new Paint(1);
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.FILL);
        this.selectedPaint = paint2;
        Paint paint3 = new Paint(1);
        paint3.setStyle(Paint.Style.FILL);
        paint3.setColor(ContextCompat.getColor(context, R.color.button_active));
        this.defaultPaint = paint3;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.selected) {
            // Both radii come from centerX, so the circles fit only if the width is not larger
            // than the height. A 100 px wide view gives a 45 px ring around a 40 px swatch. Before
            // the first size change, centerX is 0 and nothing shows.
            canvas.drawCircle(this.centerX, this.centerY, this.centerX * 0.9f, this.selectedPaint);
        } else {
            canvas.drawCircle(this.centerX, this.centerY, this.centerX * 0.9f, this.defaultPaint);
        }
        canvas.drawCircle(this.centerX, this.centerY, this.centerX * 0.8f, this.colorPaint);
    }

    @Override // android.view.View
    public void onSizeChanged(int i2, int i3, int i4, int i5) {
        super.onSizeChanged(i2, i3, i4, i5);
        this.centerX = i2 * 0.5f;
        this.centerY = i3 * 0.5f;
    }

    public final void setColor(int color) {
        // Clears any shader so that the flat color is what gets drawn.
        this.colorPaint.setShader(null);
        this.colorPaint.setColor(color);
        invalidate();
    }

    public final void setSelectedColor(boolean selected, int color) {
        this.selectedPaint.setColor(color);
        this.selected = selected;
        invalidate();
    }
}
