/*
 * Scales a bitmap into a fixed width and height without distortion, leaving transparent bands
 * where the proportions differ.
 */
package app.imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

object BitmapScaler {

    /**
     * Draws the bitmap scaled to fit width x height, keeping its proportions, centred on a new
     * transparent mutable bitmap (the compressor may redraw it smaller in place).
     */
    fun scale(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The smaller ratio makes both sides fit: a 200x100 source into 100x100 gives factor 0.5,
        // a 100x50 image at left 0, top 25.
        val factor = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val w = bitmap.width * factor
        val h = bitmap.height * factor
        val left = (width - w) / 2
        val top = (height - h) / 2
        Canvas(scaled).drawBitmap(bitmap, null, RectF(left, top, left + w, top + h), Paint(Paint.FILTER_BITMAP_FLAG))
        return scaled
    }
}
