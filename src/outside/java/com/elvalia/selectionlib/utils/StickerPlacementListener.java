/*
 * When a StickerView with a non-null bitmap is added to the watched group, shifts its canvas
 * matrix by a random offset. The offset is derived from the bounds size, the bitmap width and the
 * padding, and other children are ignored.
 */
package com.elvalia.selectionlib.utils;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.sticker.StickerView;

import java.util.Random;

public final class StickerPlacementListener implements ViewGroup.OnHierarchyChangeListener {
    public final RectF bounds;
    public final float padding;

    public StickerPlacementListener(RectF bounds, float padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        if (child instanceof StickerView) {
            StickerView stickerView = (StickerView) child;
            if (stickerView.stickerBitmap != null) {
                // Horizontally, offsetX starts at (bitmapWidth - boundsWidth)/2 and gains a random
                // 0..|boundsWidth - bitmapWidth|/2. For example, width 1000 and bitmap 200 give
                // -400 plus 0..400.
                float offsetX = stickerView.stickerBitmap.getWidth() - this.bounds.width();
                offsetX /= 2;
                float rangeX = (this.bounds.width() - stickerView.stickerBitmap.getWidth()) / 2 - offsetX;
                rangeX = Math.abs(rangeX);
                // The +1 keeps the nextInt bound positive even when the widths match.
                int boundX = (int) (rangeX + 1);
                Random random = new Random();
                float randomX = random.nextInt(boundX);
                randomX /= 2;
                offsetX += randomX;
                float offsetY;
                // Portrait bounds use a fixed -300 vertical shift.
                if (this.bounds.height() > this.bounds.width()) {
                    offsetY = -300.0F;
                } else {
                    // For landscape bounds, the vertical range uses the bitmap width and 0.8 of
                    // the padding. For example, height 800, bitmap 200 and padding 100 give minY
                    // -340 and offsetY between -340 and -40.
                    float bitmapWidth = stickerView.stickerBitmap.getWidth();
                    float spaceY = bitmapWidth - this.bounds.height();
                    float reservedY = (float) 0.8 * this.padding;
                    float minY = (spaceY - reservedY) / 2;
                    float rangeY = (this.bounds.height() - bitmapWidth - reservedY) / 2;
                    rangeY = Math.abs(rangeY - minY);
                    int boundY = (int) (rangeY + 1);
                    Random randomForY = new Random();
                    float randomY = randomForY.nextInt(boundY);
                    randomY /= 2;
                    offsetY = minY + randomY;
                }

                stickerView.getData().getCanvasMatrix().postTranslate(offsetX, offsetY);
            }
        }

    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
    }
}
