/*
 * Draws a round color swatch over the image view: an outer ring and an inner filled circle in the
 * chosen color. The ring's paint depends on the selected flag. onSizeChanged stores the view's
 * center, and onDraw sizes both circles from centerX alone, so the radii follow the width only.
 * setColor and setSelectedColor update the paints or the flag, then call invalidate so the next
 * draw shows the change.
 */
package com.elvalia.selectionlib.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.ContextCompat;

import com.elvalia.sticker_maker.R;

public final class ColorView extends AppCompatImageView {
    /**
     * Set in onSizeChanged and zero until the first layout, so both radii are zero and nothing is
     * drawn before then.
     */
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

    public ColorView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // ANTI_ALIAS_FLAG smooths the circle edges.
        this.colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Its color stays the Paint default until setSelectedColor sets one.
        Paint selectedRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedRing.setStyle(Paint.Style.FILL);
        this.selectedPaint = selectedRing;
        Paint defaultRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultRing.setStyle(Paint.Style.FILL);
        // The unselected ring takes its color from the button_active resource.
        defaultRing.setColor(ContextCompat.getColor(context, R.color.button_active));
        this.defaultPaint = defaultRing;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.selected) {
            // The ring radius is 90% of centerX; for a 100 px wide view, centerX is 50, so the
            // ring reaches 45 px.
            canvas.drawCircle(this.centerX, this.centerY, this.centerX * 0.9f, this.selectedPaint);
        } else {
            canvas.drawCircle(this.centerX, this.centerY, this.centerX * 0.9f, this.defaultPaint);
        }
        // Drawn last so it covers the ring's middle; at 80% of centerX (40 px for a 100 px width)
        // it leaves a 5 px band of ring color.
        canvas.drawCircle(this.centerX, this.centerY, this.centerX * 0.8f, this.colorPaint);
    }

    @Override // android.view.View
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii use only centerX, so in a view 100 wide and 60 high (centerY 30) a 45 px ring
        // extends past the top and bottom.
        this.centerX = w * 0.5f;
        this.centerY = h * 0.5f;
    }

    public final void setColor(int color) {
        // Clearing the shader lets the plain color show, because a shader on the paint overrides
        // its color.
        this.colorPaint.setShader(null);
        this.colorPaint.setColor(color);
        invalidate();
    }

    /**
     * The color is stored even when selected is false, but the ring only uses it while the view is
     * selected.
     */
    public final void setSelectedColor(boolean selected, int color) {
        this.selectedPaint.setColor(color);
        this.selected = selected;
        invalidate();
    }
}
