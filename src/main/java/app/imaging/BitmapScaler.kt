package app.imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

object BitmapScaler {

    /**
     * Draws the bitmap stretched to width x height into a new mutable bitmap (the compressor may
     * redraw it smaller in place).
     */
    fun scale(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(scaled).drawBitmap(bitmap, null, Rect(0, 0, width, height), Paint(Paint.FILTER_BITMAP_FLAG))
        return scaled
    }
}
