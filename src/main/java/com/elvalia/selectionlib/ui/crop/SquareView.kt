/*
 * Shows a photo cut out by a mask bitmap, scaled to fit and centered in the view, with an optional
 * border drawn from a path beneath it. setSourceBitmaps supplies the bitmaps and path and paints
 * the path into an offscreen border bitmap. Size and stroke changes recompute the shared srcRect
 * and destRect from the path bounds, and onDraw copies the border, mask and photo through those
 * rects.
 */
package com.elvalia.selectionlib.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.elvalia.selectionlib.core.BorderColors
import kotlin.math.min

class SquareView constructor(
  context: Context, attrs: AttributeSet?
) : View(context, attrs) {

  companion object {
    val TAG = SquareView::class.java.simpleName
  }

  /**
   * All three are drawn through the same srcRect, so the mask and border bitmaps are expected to
   * share the photo's pixel coordinates.
   */
  var maskBitmap: Bitmap? = null
  var photoBitmap: Bitmap? = null
  var borderBitmap: Bitmap? = null

  var borderCanvas: Canvas? = null

  var viewWidth = 0
  var viewHeight = 0

  var bitmapWidth = 0
  var bitmapHeight = 0

  /**
   * A stroke width of zero keeps onDraw from drawing the border bitmap at all.
   */
  val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    strokeWidth = 0f
    color = BorderColors.COLORS[0]
    style = Paint.Style.STROKE
    strokeJoin = Paint.Join.ROUND
    strokeCap = Paint.Cap.ROUND
  }
  val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
  }

  var viewRect = Rect()

  val destRect = Rect()

  /**
   * srcRect is the stroke-grown path bounds in bitmap pixels; destRect is where that region lands
   * in the view after fitting and centering.
   */
  val srcRect = Rect()

  var path = Path()

  // Grows the path bounds by the stroke, scales them to fit the view and centers the result.
  fun updateBorderBounds(borderStroke: Float) {
    val pathBounds = RectF()
    path.computeBounds(pathBounds, true)

    // Growing each side by the stroke keeps the stroked outline inside the copied region; bounds
    // 10..110 with stroke 4 become 6..114.
    pathBounds.right += borderStroke
    pathBounds.bottom += borderStroke
    pathBounds.left -= borderStroke
    pathBounds.top -= borderStroke
    pathBounds.round(srcRect)

    val pathWidth = pathBounds.width()
    val pathHeight = pathBounds.height()

    // For a 540x540 view and grown bounds 108 wide and 54 tall, the scale is min(5, 10) = 5.
    val scale = min(viewWidth / pathWidth, viewHeight / pathHeight)
    val fitMatrix = Matrix()
    fitMatrix.setScale(scale, scale)

    val trimRect = RectF(pathBounds).apply {
      fitMatrix.mapRect(this)
    }

    val offsetX = (viewRect.width() - trimRect.width()) / 2f
    val offsetY = (viewRect.height() - trimRect.height()) / 2f

    // Moves the scaled rect so its left edge sits at offsetX while keeping its width; the same is
    // done vertically below.
    trimRect.right = offsetX - trimRect.left + trimRect.right
    trimRect.left = offsetX - trimRect.left + trimRect.left

    trimRect.bottom = offsetY - trimRect.top + trimRect.bottom
    trimRect.top = offsetY - trimRect.top + trimRect.top

    trimRect.round(destRect)

    borderCanvas?.drawPath(path, borderPaint)
  }

  fun setSourceBitmaps(mask: Bitmap?, photo: Bitmap?, path: Path) {
    maskBitmap = mask
    photoBitmap = photo
    this.path = path

    bitmapWidth = photoBitmap?.width ?: 0
    bitmapHeight = photoBitmap?.height ?: 0

    borderBitmap = photoBitmap?.let {
      Bitmap.createBitmap(
        it.width,
        it.height,
        Bitmap.Config.ARGB_8888
      )
    }

    // srcRect and destRect are not updated here; they are set on the next size change or update()
    // call.
    borderCanvas = borderBitmap?.let { Canvas(it) }
    borderCanvas?.drawPath(path, borderPaint)
  }

  // The names the selection activity calls (selection mask, photo, border path).
  fun setImages(draw: Bitmap?, original: Bitmap?, path: Path) = setSourceBitmaps(draw, original, path)

  fun update() = updateBorderBounds(borderPaint.strokeWidth)

  /**
   * The border is drawn first, directly on the view canvas, so it sits below the masked photo.
   */
  override fun onDraw(canvas: Canvas) {
    borderBitmap?.takeIf { !it.isRecycled }?.let {
      if (borderPaint.strokeWidth != 0f) {
        canvas.drawBitmap(it, srcRect, destRect, null)
      }
    }

    // The photo is drawn with SRC_IN, so it survives only where the mask covers this layer; the
    // separate layer keeps the border drawn above out of that test.
    canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)

    maskBitmap?.takeIf { !it.isRecycled }?.let {
      canvas.drawBitmap(it, srcRect, destRect, null)
    }

    photoBitmap?.takeIf { !it.isRecycled }?.let {
      canvas.drawBitmap(it, srcRect, destRect, maskPaint)
    }

    canvas.restore()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)

    viewWidth = w
    viewHeight = h

    viewRect = Rect(0, 0, w, h)

    // Fits the photo inside the view by the smaller ratio: a 1000x500 photo in a 500x500 view
    // gives a scale of 0.5 and a size of 500x250.
    val wScale = viewWidth * 1.0f / bitmapWidth
    val hScale = viewHeight * 1.0f / bitmapHeight
    val scale = min(wScale, hScale)

    measure(
      (bitmapWidth * scale).toInt(),
      (bitmapHeight * scale).toInt()
    )

    updateBorderBounds(borderPaint.strokeWidth)
  }

  /**
   * The blur radius is value plus one, so level 0 still blurs by one pixel; the border bitmap is
   * cleared before redrawing so the old outline does not remain.
   */
  fun setBlurLevel(value: Int) {
    borderPaint.maskFilter = BlurMaskFilter(
      (1 + value).toFloat(),
      BlurMaskFilter.Blur.NORMAL
    )

    borderCanvas?.let {
      it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
      it.drawPath(path, borderPaint)
      invalidate()
    }
  }

  fun setBorderColor(value: Int) {
    borderPaint.color = value
    borderCanvas?.let {
      it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
      it.drawPath(path, borderPaint)
      invalidate()
    }
  }

  fun setBorderStroke(value: Int) {
    borderPaint.strokeWidth = value.toFloat()

    // The grown path bounds depend on the stroke, so the rects are recomputed before repainting.
    updateBorderBounds(value.toFloat())

    borderCanvas?.let {
      it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
      it.drawPath(path, borderPaint)
      invalidate()
    }
  }


  fun setBorderStrokeMax(value: Float) {
    invalidate()
  }
}
