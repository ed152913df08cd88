/*
 * Shows one picture as a split before-and-after preview: the unfiltered bitmap cover-fills the
 * left half of the view and the filtered bitmap the right half. Two matrices receive the same
 * pinch and drag transforms, so both halves show the same region. onSizeChanged sets the view and
 * right-half rectangles and refits both bitmaps. Touch events go to a scale detector and a scroll
 * detector, which move the matrices, keep the image covering the view, refresh displayRect and
 * call the change listener.
 */
package com.elvalia.billinguilib.fragment.purchase.header

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import util.ifNotNull

internal class HeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val matrixValues = FloatArray(9)

    private var filteredBitmap: Bitmap? = null
    private var imageBitmap: Bitmap? = null

    private val imageMatrix = Matrix()
    /**
     * Kept in step by applying every translation and scale to both, so the two bitmaps stay
     * aligned half a view apart.
     */
    private val filteredMatrix = Matrix()

    private val filterRect = RectF()
    private val viewRect = RectF()
    private val imageRect = RectF()

    /**
     * On-screen bounds of the unfiltered image, remapped from imageRect after each matrix change
     * and read by the pan and zoom bounds checks.
     */
    private val displayRect = RectF()

    /**
     * Cover-fit scale from fitImageBitmap; a pinch cannot end below it.
     */
    private var minScale = 0.0f

    /**
     * Set by onScale and cleared by the next onDown, so onScroll ignores drags during a pinch.
     */
    private var isScaling = false

    private var onViewChangedListener: (() -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            if (isScaling) {
                isScaling = false
            }
            return super.onDown(e)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {

            if (isScaling) {
                return false
            }

            // An axis moves only if the image would still cover the left half. For example, in an
            // 800-wide view a drag that leaves displayRect.right at 390, short of 400, or
            // displayRect.left above 0 is dropped for that axis.
            if (displayRect.right - distanceX > filterRect.left && displayRect.left - distanceX < 0.0f) {
                imageMatrix.postTranslate(-distanceX, 0.0f)
                filteredMatrix.postTranslate(-distanceX, 0.0f)
            }

            if (displayRect.bottom - distanceY > filterRect.height() && displayRect.top - distanceY < 0.0f) {
                imageMatrix.postTranslate(0.0f, -distanceY)
                filteredMatrix.postTranslate(0.0f, -distanceY)
            }

            imageMatrix.mapRect(displayRect, imageRect)
            onViewChangedListener?.invoke()
            invalidate()
            return true
        }
    })

    private val scaleGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        // If minScale is 0.4 and a pinch results in 0.3, a second scale by 0.4 / 0.3 brings it
        // back to 0.4. MSCALE_X is the zoom because these matrices only get scales and
        // translations.
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            isScaling = true
            HeaderView.scaleAroundPoint(this@HeaderView, detector.scaleFactor, detector.focusX, detector.focusY)

            imageMatrix.getValues(matrixValues)
            val currentScale = matrixValues[Matrix.MSCALE_X]
            if (currentScale < minScale) {
                HeaderView.scaleAroundPoint(this@HeaderView, minScale / currentScale, detector.focusX, detector.focusY)
            }

            onViewChangedListener?.invoke()
            return true
        }
    })

    private fun fitFilteredBitmap() {
        filteredBitmap?.let { filteredBitmap ->

            val scaleX = viewRect.width() / 2.0f / filteredBitmap.width
            val scaleY = viewRect.height() / filteredBitmap.height
            val scale = if (scaleX < scaleY) scaleY else scaleX

            filteredMatrix.setScale(scale, scale)

            // Cover fit centred in the right half: an 800x400 view and a 1000x1000 bitmap give
            // scale max(0.4, 0.4) = 0.4, a 400-wide result and translateX (800 - 400) / 2 + 200 =
            // 400.
            val translateX = (viewRect.width() - filteredBitmap.width * scale) / 2.0f + viewRect.width() / 4.0f
            val translateY = (viewRect.height() - filteredBitmap.height * scale) / 2.0f
            filteredMatrix.postTranslate(translateX, translateY)

            invalidate()
        }
    }

    /**
     * Also records imageRect, displayRect and minScale for the gesture handlers. A null bitmap
     * leaves them unchanged. Before the first layout the empty viewRect yields scale 0 until
     * onSizeChanged refits.
     */
    private fun fitImageBitmap() {
        imageBitmap?.let { imageBitmap ->
            imageRect.set(0.0f, 0.0f, imageBitmap.width.toFloat(), imageBitmap.height.toFloat())

            imageBitmap?.let {
                val scaleX = viewRect.width() / 2.0f / it.width
                val scaleY = viewRect.height() / it.height
                minScale = if (scaleX < scaleY) scaleY else scaleX
            }

            imageMatrix.setScale(minScale, minScale)

            // The same example gives translateX 200 - 200 = 0, centring the image in the left
            // half.
            val translateX = (viewRect.width() - imageBitmap.width * minScale) / 2.0f - viewRect.width() / 4.0f
            val translateY = (viewRect.height() - imageBitmap.height * minScale) / 2.0f
            imageMatrix.postTranslate(translateX, translateY)

            imageMatrix.mapRect(displayRect, imageRect)
            invalidate()
        }
    }

    /**
     * The inner layer is composited onto an opaque rect with SRC_IN through paint, so bitmaps show
     * only where that rect lies. The filtered bitmap is drawn after clipping to filterRect, so it
     * covers just the right half. paint keeps SRC_IN between frames, hence the reset before
     * drawing the rect.
     */
    @Suppress("NAME_SHADOWING")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let { canvas ->
            canvas.saveLayer(viewRect, null, Canvas.ALL_SAVE_FLAG)
            paint.xfermode = null
            canvas.drawRect(viewRect, paint)
            paint.xfermode = xfermode

            canvas.saveLayer(viewRect, paint, Canvas.ALL_SAVE_FLAG)
            imageBitmap.ifNotNull { imageBitmap ->
                canvas.drawBitmap(imageBitmap, imageMatrix, null)
            }
            canvas.clipRect(filterRect)
            filteredBitmap.ifNotNull { filteredBitmap ->
                canvas.drawBitmap(filteredBitmap, filteredMatrix, null)
            }

            canvas.restore()
            canvas.restore()
        }
    }

    /**
     * Refitting both bitmaps here discards any pan or zoom.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        with(viewRect) {
            left = 0.0f
            right = measuredWidth.toFloat()
            top = 0.0f
            bottom = measuredHeight.toFloat()
        }

        with(filterRect) {
            left = viewRect.right / 2.0f
            right = viewRect.right
            top = viewRect.top
            bottom = viewRect.bottom
        }

        fitImageBitmap()
        fitFilteredBitmap()
    }

    /**
     * Events outside viewRect get the default handling. Inside, a false result from either
     * detector ends handling with true; View.onTouchEvent sees the event only when both detectors
     * return true.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }

        if (!viewRect.contains(event.x, event.y)) {
            return super.onTouchEvent(event)
        }

        if (!scaleGestureDetector.onTouchEvent(event)) {
            return true
        }

        if (!gestureDetector.onTouchEvent(event)) {
            return true
        }

        return super.onTouchEvent(event)
    }

    fun setImageBitmap(imageBitmap: Bitmap?) {
        this.imageBitmap = imageBitmap
        fitImageBitmap()
        invalidate()
    }

    fun setFilteredBitmap(filteredBitmap: Bitmap?) {
        this.filteredBitmap = filteredBitmap
        fitFilteredBitmap()
        invalidate()
    }

    fun setOnViewChangedListener(onViewChangedListener: () -> Unit) {
        this.onViewChangedListener = onViewChangedListener
    }

    fun setAppProStatus(isAppPro: Boolean) {
    }

    companion object {

        /**
         * With filterRect 400 wide, a focus at x 600 pivots the filtered matrix at 600 and the
         * image matrix at 200. A focus at x 100 pivots the image at 100 and the filtered bitmap at
         * 500.
         */
        private fun scaleAroundPoint(headerView: HeaderView, scale: Float, centerX: Float, centerY: Float) {
            // The two bitmaps are drawn half a view apart, so each matrix scales around its own shifted pivot
            var imageTx = 0.0f
            var filteredTx = 0.0f
            if (headerView.filterRect.contains(centerX, centerY)) {
                imageTx = headerView.filterRect.width()
            } else {
                filteredTx = -headerView.filterRect.width()
            }
            headerView.filteredMatrix.postScale(scale, scale, centerX - filteredTx, centerY)
            headerView.imageMatrix.postScale(scale, scale, centerX - imageTx, centerY)
            val displayRect = headerView.displayRect
            headerView.imageMatrix.mapRect(displayRect, headerView.imageRect)
            // Keep the scaled image covering the view
            if (displayRect.right < headerView.filterRect.left) {
                // A right edge at 380, with the right half starting at 400, moves both matrices
                // right by 20. Otherwise a left edge at 15 moves both left by 15.
                val translateX = -(displayRect.right - headerView.filterRect.left)
                headerView.imageMatrix.postTranslate(translateX, 0.0f)
                headerView.filteredMatrix.postTranslate(translateX, 0.0f)
            } else if (displayRect.left > 0.0f) {
                val translateX = -displayRect.left
                headerView.imageMatrix.postTranslate(translateX, 0.0f)
                headerView.filteredMatrix.postTranslate(translateX, 0.0f)
            }

            // The vertical clamp uses filterRect.height(), which is the full view height.
            if (displayRect.bottom < headerView.filterRect.height()) {
                val translateY = -(displayRect.bottom - headerView.filterRect.height())
                headerView.imageMatrix.postTranslate(0.0f, translateY)
                headerView.filteredMatrix.postTranslate(0.0f, translateY)
            } else if (displayRect.top > 0.0f) {
                val translateY = -displayRect.top
                headerView.imageMatrix.postTranslate(0.0f, translateY)
                headerView.filteredMatrix.postTranslate(0.0f, translateY)
            }
            headerView.imageMatrix.mapRect(headerView.displayRect, headerView.imageRect)
            headerView.invalidate()
        }
    }
}
