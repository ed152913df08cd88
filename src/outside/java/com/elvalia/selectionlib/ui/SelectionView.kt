/*
 * Shows an image with an editable selection mask over it and turns touch gestures into changes to
 * that mask. setImageBitmap creates an alpha-only mask bitmap the size of the image, and canvases
 * whose matrix is the inverse of imageMatrix, so shapes, strokes and lassos given in view
 * coordinates land on the matching bitmap pixels. onTouchEvent feeds both gesture detectors first,
 * which pan and zoom by rewriting imageMatrix and its inverse, then acts on brushMode; a second
 * finger stops drawing for the rest of the gesture. onDraw tints the mask with the selection
 * colour above the image and draws live previews. saveSnapshot must run before applyBlur or
 * buildBorderPath, and buildBorderPath before getCroppedBitmap.
 */
package com.elvalia.selectionlib.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.content.ContextCompat

import com.elvalia.opencvlib.OpenCVLib
import com.elvalia.selectionlib.R
import com.elvalia.selectionlib.data.brush.BrushMode
import kotlin.math.absoluteValue
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

class SelectionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Pixel size of originalBitmap, which is also the size of the mask and overlay bitmaps.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0

    var originalBitmap: Bitmap? = null
        private set
    /**
     * Alpha-only selection mask at image size; setImageBitmap creates it together with
     * originalBitmap, and onDraw and getCroppedBitmap expect it whenever originalBitmap is set.
     */
    var drawBitmap: Bitmap? = null
        private set
    private var overlayBitmap: Bitmap? = null

    /**
     * Frozen copy of the mask made by saveSnapshot; applyBlur rebuilds the mask from it and
     * buildBorderPath traces it, so repeated blurs start from the same state.
     */
    private var snapshotBitmap: Bitmap? = null

    /**
     * Maps bitmap pixels to view pixels; inverseMatrix is kept on maskCanvas and overlayCanvas.
     * Every change to imageMatrix must be followed by invert and setMatrix on both canvases.
     */
    private val imageMatrix = Matrix()
    private val inverseMatrix = Matrix()
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * SRC writes the blurred snapshot over the mask pixels instead of blending with them.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }
    /**
     * Width comes from setBrushSize or setEraserSize; the xfermode switches between SRC_OVER and
     * CLEAR when a brush or eraser stroke starts.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    /**
     * Current brush stroke or lasso in view coordinates; while the lasso is shown, pan and zoom
     * remap it so it stays on the image.
     */
    private var path = Path()
    private var pathMeasure: PathMeasure? = null
    private val tempPath = Path()

    private var brushMode: BrushMode? = null
    private var isStrokeDrawing = false

    private var maskCanvas: Canvas? = null
    private var overlayCanvas: Canvas? = null
    /**
     * Combine mode set by setShapeMode: 1 clears the mask before each shape is drawn, 2 draws the
     * shape over it with SRC, 3 cuts the shape out with CLEAR.
     */
    private var fillMode: Int = 0
    /**
     * Its xfermode stays at the default until setShapeMode sets one.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private val previewPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 10f
        color = Color.BLUE
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val dashIntervals = floatArrayOf(5f, 5f, 5f, 5f)
    private val dashedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 7f
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        pathEffect = DashPathEffect(dashIntervals, 0f)
    }
    /**
     * Selection outline in bitmap pixels, rebuilt by buildBorderPath; getCroppedBitmap crops to
     * its bounds.
     */
    val borderPath = Path()
    private var showCircle = false
    private var seekBarInProgress = false
    private var seekBarCircleRadius: Int = 0


    /**
     * Total image scale; the allowed range is minScale to minScale * maxScale, so maxScale is
     * relative to the fit scale, not absolute.
     */
    private var currentScale = 0f
    private val maxScale = 2f
    private var minScale = 0f
    private var viewWidth = 0f
    private var viewHeight = 0f
    /**
     * When panning, at least this many view pixels of the image stay on screen on each axis.
     */
    private val edgeMargin = 100f
    private val shapeRect = RectF()
    private var offsetX = 0f
    private var offsetY = 0f
    private val matrixValues = FloatArray(9)
    /**
     * Screen position of the image's top-left corner; onDraw clips the live brush stroke to the
     * image with it.
     */
    private var imageOffset = PointF(0f, 0f)
    /**
     * Identity matrix: onDraw switches to it so the live stroke and the clip rectangle, both in
     * view coordinates, are drawn without imageMatrix.
     */
    private var clipMatrix = Matrix()

    private var showPath = false
    /**
     * Set only when a replacement lasso stroke starts away from the scissor, and read when a
     * second finger goes down.
     */
    private var lastTouchTime: Long = 0L
    /**
     * First point of a replacement lasso stroke, copied into cursorPoint once that stroke is
     * accepted.
     */
    private val pathStartPoint = FloatArray(2)
    private val scaleDetector = ScaleGestureDetector(context, ScaleListener())
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Two-finger drag pans the image, keeping at least edgeMargin of it on screen
            if (e2.pointerCount > 1) {
                imageMatrix.postTranslate(-distanceX, -distanceY)
                imageMatrix.getValues(matrixValues)
                // Example: scale 0.5 and imageWidth 2000 give a drawn width of 1000, so
                // translation x may not fall below 100 - 1000 = -900, which leaves the image's
                // right 100 px visible; it may not exceed viewWidth - 100.
                if (matrixValues[Matrix.MTRANS_X] < edgeMargin - matrixValues[Matrix.MSCALE_X] * imageWidth) {
                    matrixValues[Matrix.MTRANS_X] = (edgeMargin - imageWidth * matrixValues[Matrix.MSCALE_X])
                } else if (matrixValues[Matrix.MTRANS_X] > viewWidth - edgeMargin) {
                    matrixValues[Matrix.MTRANS_X] = (viewWidth - edgeMargin)
                }
                if (matrixValues[Matrix.MTRANS_Y] < edgeMargin - matrixValues[Matrix.MSCALE_Y] * imageHeight) {
                    matrixValues[Matrix.MTRANS_Y] = (edgeMargin - imageHeight * matrixValues[Matrix.MSCALE_Y])
                } else if (matrixValues[Matrix.MTRANS_Y] > viewHeight - edgeMargin) {
                    matrixValues[Matrix.MTRANS_Y] = (viewHeight - edgeMargin)
                }

                imageMatrix.setValues(matrixValues)
                imageOffset.x = matrixValues[Matrix.MTRANS_X]
                imageOffset.y = matrixValues[Matrix.MTRANS_Y]

                // inverseMatrix still holds the inverse from before this scroll, so the path and
                // points go back to bitmap space with the old mapping and forward with the new
                // one; inverting earlier would leave the lasso where it was on screen.
                if (showPath) {
                    path.transform(inverseMatrix)
                    inverseMatrix.mapPoints(cursorPoint)
                    path.transform(imageMatrix)
                    imageMatrix.mapPoints(cursorPoint)
                    if (isRedrawing) {
                        inverseMatrix.mapPoints(mappedPoint)
                        imageMatrix.mapPoints(mappedPoint)
                        // cursorBounds is a cursorSize square centred on the lasso's loose end,
                        // where the scissor is drawn and where a tap resumes the lasso.
                        val extraOffset = (cursorSize / 2)
                        cursorBounds.top = mappedPoint.get(1) - extraOffset
                        cursorBounds.bottom = mappedPoint.get(1) + extraOffset
                        cursorBounds.right = mappedPoint.get(0) + extraOffset
                        cursorBounds.left = mappedPoint.get(0) - extraOffset
                    }
                }
                imageMatrix.invert(inverseMatrix)
                maskCanvas?.setMatrix(inverseMatrix)
                overlayCanvas?.setMatrix(inverseMatrix)
            }
            return true
        }
    })
    private val cursorSize = 100
    private val cursorBitmap =
        BitmapFactory.decodeResource(resources, R.drawable.scissor).let { original ->
            Bitmap.createScaledBitmap(original, cursorSize, cursorSize, true)
        }
    private val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }
    /**
     * Lasso start in view coordinates, drawn as a small circle; a release close to it closes the
     * lasso.
     */
    private val cursorPoint = FloatArray(2)
    private val startPoint = PointF()
    private val centerPoint = PointF()
    private val cursorRadius = 15f
    private val cursorBounds = RectF()
    /**
     * Loose end of the open lasso in view coordinates, the centre of cursorBounds.
     */
    private val mappedPoint = FloatArray(2)
    private var brushRadius = 0f
    /**
     * Invoked after a rectangle, oval, closed lasso or segmented bitmap is written to the mask;
     * the brush, eraser and circle paths never invoke it.
     */
    private var onShapeReady: (() -> Unit)? = null
    /**
     * Handshake between onSizeChanged and setImageBitmap: the first of them to run sets it, the
     * second fits the image, because fitting needs both the view size and the bitmap.
     */
    private var sizeInitialized = false
    /**
     * Set by a second finger; in the drawing modes the closing ACTION_UP then clears it without
     * drawing anything.
     */
    private var isMultiTouch = false
    private var isShapeDrawing = false
    /**
     * The lasso was released far from its start and left open; the next touch either resumes it
     * from the scissor or starts a stroke that replaces it.
     */
    private var isRedrawing = false

    /**
     * Traces the snapshot's outlines as closed polygons in bitmap pixels; without a snapshot the
     * path stays empty. Example: contour [10, 20, 30, 40, 50, 60] gives moveTo(10, 20), lineTo(30,
     * 40), lineTo(50, 60), then lineTo(10, 20).
     */
    fun buildBorderPath() {
        borderPath.reset()
        snapshotBitmap?.let { bitmap ->
            for (contour in OpenCVLib.getContours(bitmap)) {
                // Each contour is a flat array of x, y pairs
                val pointArray = contour as IntArray
                val startX = pointArray[0].toFloat()
                val startY = pointArray[1].toFloat()
                borderPath.moveTo(startX, startY)
                for (i in 1 until pointArray.size / 2) {
                    borderPath.lineTo(pointArray[2 * i].toFloat(), pointArray[2 * i + 1].toFloat())
                }
                borderPath.lineTo(startX, startY)
            }
        }
    }

    /**
     * centerPoint is the midpoint of startPoint and the finger, so each difference is half the
     * span on its axis and the radius is half their distance. Example: start (100, 100), finger
     * (160, 180) give centre (130, 140), differences 30 and 40, radius 50.
     */
    fun updateBrushRadius(maskX: Float, maskY: Float) {
        brushRadius = hypot(centerPoint.x - min(maskX, startPoint.x), centerPoint.y - min(maskY, startPoint.y))
    }

    /**
     * Rebuilds the mask as a blurred copy of the snapshot. The canvas carries inverseMatrix and
     * the bitmap is drawn with imageMatrix, so the two cancel and the snapshot lands pixel for
     * pixel. The mask is cleared first, so without a snapshot it ends up empty.
     */
    fun applyBlur(progress: Int) {
        if (drawBitmap != null) {
            maskCanvas?.apply {
                drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                // BlurMaskFilter needs a radius above zero, so progress 0 gives a radius of 1.
                maskPaint.maskFilter = BlurMaskFilter(progress + 1f, BlurMaskFilter.Blur.NORMAL)
                previewPaint.maskFilter = maskPaint.maskFilter
                snapshotBitmap?.let {
                    drawBitmap(
                        it, imageMatrix, maskPaint
                    )
                }
            }
        }
    }

    /**
     * Cuts the selected part out of the original, trimmed to borderPath's bounds, so
     * buildBorderPath must have run on a current snapshot. The mask is drawn first and the
     * original over it with SRC_IN, which keeps image pixels only where the mask has alpha; a
     * paint with non-zero width also strokes the border.
     */
    fun getCroppedBitmap(paint: Paint?): Bitmap? {
        return if (originalBitmap != null && !originalBitmap!!.isRecycled) {
            val maskedBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
            Canvas(maskedBitmap).apply {
                drawBitmap(drawBitmap!!, 0f, 0f, bitmapPaint)
                drawBitmap(originalBitmap!!, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                })
                if (paint != null && paint.strokeWidth != 0f) {
                    drawPath(borderPath, paint)
                }
            }
            val bounds = RectF().apply {
                borderPath.computeBounds(this, true)
            }
            // Bounds are truncated to whole pixels and one pixel is added on each axis: left 10.6
            // and width 49.7 give x 10 and width 50.
            Bitmap.createBitmap(
                maskedBitmap,
                bounds.left.toInt(),
                bounds.top.toInt(),
                bounds.width().toInt() + 1,
                bounds.height().toInt() + 1
            )
        } else {
            null
        }
    }

    /**
     * Freezes the current mask for applyBlur and buildBorderPath; take it after editing and before
     * blurring, because applyBlur overwrites the mask from this copy.
     */
    fun saveSnapshot() {
        drawBitmap?.let {
            if (!it.isRecycled) {
                snapshotBitmap = Bitmap.createBitmap(it)
            }
        }
    }

    /**
     * Scales the image to fit the view and centres it. Example: a 1080 x 1920 view and a 2000 x
     * 1000 image give minScale min(1.92, 0.54) = 0.54, a drawn size of 1080 x 540, offsetX 0 and
     * offsetY 690. originalBitmap must be set.
     */
    fun fitImageToView() {
        imageMatrix.reset()
        inverseMatrix.reset()
        minScale = min(viewHeight / imageHeight, viewWidth / imageWidth)
        currentScale = minScale
        offsetX = (viewWidth - originalBitmap!!.width * minScale) / 2f
        offsetY = ((viewHeight - originalBitmap!!.height * minScale) / 2f)
        imageOffset.x = offsetX
        imageOffset.y = offsetY
        imageMatrix.preScale(minScale, minScale)
        imageMatrix.postTranslate(offsetX, offsetY)
        // Both canvases need the new inverse, or touch coordinates would land on the old bitmap
        // positions.
        imageMatrix.invert(inverseMatrix)
        maskCanvas?.setMatrix(inverseMatrix)
        overlayCanvas?.setMatrix(inverseMatrix)
    }

    /**
     * Shows the size-preview circle for 500 ms, then hides it from the main looper.
     */
    fun flashSeekBarCircle() {
        seekBarInProgress = true
        invalidate()
        Handler(Looper.getMainLooper()).postDelayed({
            seekBarInProgress = false
            invalidate()
        }, 500)
    }

    /**
     * Mask, live stroke and overlay go into their own layers, so drawColor with SRC_IN recolours
     * only what they cover, keeping alpha; an eraser stroke drawn with CLEAR cuts the preview out
     * of the mask layer.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (originalBitmap == null || originalBitmap?.isRecycled == true || canvas == null) return
        canvas.drawBitmap(originalBitmap!!, imageMatrix, bitmapPaint)
        val maskSaveCount = canvas.saveLayer(null, bitmapPaint, Canvas.ALL_SAVE_FLAG)
        canvas.setMatrix(imageMatrix)
        canvas.drawBitmap(drawBitmap!!, 0f, 0f, bitmapPaint)

        // The mask is drawn through imageMatrix, but the stroke is in view coordinates, so the
        // canvas switches to clipMatrix and clips to the image's on-screen rectangle.
        if (isStrokeDrawing) {
            canvas.setMatrix(clipMatrix)
            canvas.clipRect(
                imageOffset.x,
                imageOffset.y,
                imageOffset.x + imageWidth * currentScale,
                imageOffset.y + (imageHeight * currentScale)
            )
            canvas.drawPath(path, strokePaint)
        }
        canvas.drawColor(
            ContextCompat.getColor(context, R.color.selection_color), PorterDuff.Mode.SRC_IN
        )
        canvas.restoreToCount(maskSaveCount)

        // The overlay layer is skipped while a stroke is being previewed.
        if (!isStrokeDrawing) {
            val overlaySaveCount = canvas.saveLayer(null, bitmapPaint, Canvas.ALL_SAVE_FLAG)
            canvas.setMatrix(imageMatrix)
            canvas.drawBitmap(overlayBitmap!!, 0f, 0f, bitmapPaint)
            canvas.drawColor(
                ContextCompat.getColor(context, R.color.selection_color), PorterDuff.Mode.SRC_IN
            )
            canvas.restoreToCount(overlaySaveCount)
        }

        // restoreToCount has dropped the layers' matrices, so the lasso, cursors and outlines
        // below are drawn in view coordinates.
        if (showPath) {
            canvas.drawPath(path, dashedPaint)
            canvas.drawCircle(cursorPoint[0], cursorPoint[1], cursorRadius, cursorPaint)
            if (isRedrawing) {
                canvas.drawBitmap(cursorBitmap, cursorBounds.left, cursorBounds.top, bitmapPaint)
            }
        }
        if (isShapeDrawing) {
            if (brushMode == BrushMode.RECTANGLE) {
                canvas.drawRect(shapeRect, dashedPaint)
            } else if (brushMode == BrushMode.OVAL) {
                canvas.drawOval(shapeRect, dashedPaint)
            }
        }
        if (showCircle) {
            canvas.drawCircle(centerPoint.x, centerPoint.y, brushRadius, dashedPaint)
        }
        if (seekBarInProgress) {
            // matrix is the View's own transform, not imageMatrix, and half of the mapped radius
            // is drawn.
            val radius = matrix.mapRadius(seekBarCircleRadius.toFloat())
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius / 2, cursorPaint)
        }
    }

    /**
     * With an image loaded, a later size change refits it and drops the current pan and zoom.
     */
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()
        if (sizeInitialized && originalBitmap != null) fitImageToView()
        else sizeInitialized = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Detectors run before the mode handling, so pan and zoom work in every mode and
        // imageMatrix is current before coordinates reach the mask canvas.
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        if (event == null || drawBitmap == null) {
            invalidate()
            return true
        }

        when (brushMode) {
            // CIRCLE drags a circle whose diameter runs from the touch-down point to the finger.
            BrushMode.CIRCLE -> {
                val x = event.x
                val y = event.y
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isMultiTouch) {
                            showCircle = true
                            startPoint.x = x
                            startPoint.y = y
                            centerPoint.x = x
                            centerPoint.y = y
                            brushRadius = 0f
                            overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (!isMultiTouch) {
                            centerPoint.x = (startPoint.x + x) / 2
                            centerPoint.y = (startPoint.y + y) / 2
                            updateBrushRadius(x, y)

                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        if (!isMultiTouch) {
                            showCircle = false
                            centerPoint.x = (startPoint.x + x) / 2
                            centerPoint.y = (startPoint.y + y) / 2
                            updateBrushRadius(x, y)
                            maskCanvas?.let {
                                if (fillMode == 1) {
                                    it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                }
                                it.drawCircle(centerPoint.x, centerPoint.y, brushRadius, fillPaint)
                            }
                        } else {
                            isMultiTouch = false
                        }
                    }

                    // A second finger commits the circle only if its radius exceeds 30 view
                    // pixels; smaller ones are dropped.
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        showCircle = false
                        if (brushRadius > 30) {
                            maskCanvas?.let {
                                if (fillMode == 1) {
                                    it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                }
                                it.drawCircle(centerPoint.x, centerPoint.y, brushRadius, fillPaint)
                            }
                        }
                        isMultiTouch = true
                    }
                }
            }

            // DOWN pins left and bottom at the start point; MOVE and UP move only top and right
            // with the finger.
            BrushMode.OVAL, BrushMode.RECTANGLE -> {
                val x = event.x
                val y = event.y
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isMultiTouch) {
                            isShapeDrawing = true
                            shapeRect.top = y
                            shapeRect.right = x
                            shapeRect.bottom = y
                            shapeRect.left = x
                            overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (!isMultiTouch) {
                            shapeRect.top = y
                            shapeRect.right = x
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        if (!isMultiTouch) {
                            isShapeDrawing = false
                            shapeRect.top = y
                            shapeRect.right = x
                            // Example: start (100, 400) and release (300, 600) give top 600 and
                            // bottom 400, so they are swapped into (100, 400, 300, 600). Only the
                            // vertical edges are reordered.
                            if (y > shapeRect.bottom) {
                                shapeRect.top = shapeRect.bottom
                                shapeRect.bottom = y
                            }
                            maskCanvas?.let {
                                if (fillMode == 1) {
                                    it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                }
                                if (brushMode == BrushMode.RECTANGLE) {
                                    it.drawRect(shapeRect, fillPaint)
                                    onShapeReady?.invoke()
                                } else if (brushMode == BrushMode.OVAL) {
                                    it.drawOval(shapeRect, fillPaint)
                                    onShapeReady?.invoke()
                                }
                            }
                        } else {
                            isMultiTouch = false
                        }
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        isShapeDrawing = false
                        // Width times height is negative when exactly one of them is, so the
                        // absolute area is tested: 40 x 60 (2400) is committed, 40 x 40 (1600) is
                        // not.
                        if ((shapeRect.width() * shapeRect.height()).absoluteValue > 2000) {
                            maskCanvas?.let {
                                if (fillMode == 1) {
                                    it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                }
                                if (brushMode == BrushMode.RECTANGLE) {
                                    it.drawRect(shapeRect, fillPaint)
                                    onShapeReady?.invoke()
                                } else if (brushMode == BrushMode.OVAL) {
                                    it.drawOval(shapeRect, fillPaint)
                                    onShapeReady?.invoke()
                                }
                            }
                        }
                        isMultiTouch = true
                    }
                }
            }

            // The stroke is built in view coordinates; onDraw previews it and UP draws it through
            // the mask canvas, whose inverse matrix also scales the width, so the result matches
            // its on-screen thickness.
            BrushMode.BRUSH, BrushMode.ERASER -> {
                val x = event.x
                val y = event.y
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isMultiTouch) {
                            path.reset()
                            path.moveTo(x, y)
                            isStrokeDrawing = true
                            overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            if (brushMode == BrushMode.BRUSH) {
                                strokePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                            } else {
                                strokePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                            }
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (!isMultiTouch) {
                            path.lineTo(x, y)
                            // Batched samples from this event are appended after its current
                            // point.
                            for (i in 0 until event.historySize) {
                                path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                            }
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        if (!isMultiTouch) {
                            path.lineTo(x, y)
                            for (i in 0 until event.historySize) {
                                path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                            }
                            maskCanvas?.drawPath(path, strokePaint)

                        } else {
                            isMultiTouch = false
                        }
                        // Cleared on UP, so onDraw stops the preview and draws the overlay again.
                        isStrokeDrawing = false
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        // On a second finger, a stroke longer than 100 px is committed to the mask
                        // and shorter ones are discarded. Later fingers of the same gesture commit
                        // nothing.
                        pathMeasure = PathMeasure(path, true)
                        pathMeasure?.length?.let { length ->
                            if (!isMultiTouch && length > 100) {
                                maskCanvas?.drawPath(path, strokePaint)
                            }
                        }
                        isStrokeDrawing = false
                        isMultiTouch = true
                    }
                }
            }

            // LASSO draws a freehand path. Released within 100 px (Manhattan distance) of its
            // start it closes and fills into the mask; shorter than 20 px it is discarded;
            // otherwise it stays open with a scissor at its end.
            BrushMode.LASSO -> {
                val x = event.x
                val y = event.y
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isMultiTouch) {
                            // While the lasso is open, touching the scissor resumes it: the gap is
                            // bridged with a line and later MOVE events extend the same path.
                            // Touching elsewhere starts a trial stroke in tempPath.
                            if (isRedrawing) {
                                if (cursorBounds.contains(x, y)) {
                                    path.lineTo(x, y)
                                    overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                    isRedrawing = false
                                } else {
                                    lastTouchTime = System.currentTimeMillis()
                                    tempPath.reset()
                                    tempPath.moveTo(x, y)
                                    pathStartPoint[0] = x
                                    pathStartPoint[1] = y
                                }
                            } else {
                                path.reset()
                                path.moveTo(x, y)
                                cursorPoint[0] = x
                                cursorPoint[1] = y
                                overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                showPath = true
                            }
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (!isMultiTouch) {
                            if (isRedrawing) {
                                tempPath.lineTo(x, y)
                                // forceClosed is true, so the length includes the segment back to
                                // the start: a straight 60 px drag measures about 120 and passes
                                // the 100 px test.
                                pathMeasure = PathMeasure(tempPath, true)
                                pathMeasure?.length?.let { length ->
                                    // A long enough new stroke replaces the current lasso path
                                    if (length > 100) {
                                        path = Path(tempPath)
                                        cursorPoint[0] = pathStartPoint[0]
                                        cursorPoint[1] = pathStartPoint[1]
                                        mappedPoint[0] = x
                                        mappedPoint[1] = y
                                        val extraOffset = (cursorSize / 2)
                                        cursorBounds.top = mappedPoint.get(1) - extraOffset
                                        cursorBounds.bottom =  mappedPoint.get(1) + extraOffset
                                        cursorBounds.right = mappedPoint.get(0) + extraOffset
                                        cursorBounds.left = mappedPoint.get(0) - extraOffset
                                        isRedrawing = false
                                    }
                                }
                            } else {
                                path.lineTo(x, y)
                                mappedPoint[0] = x
                                mappedPoint[1] = y
                                val extraOffset = (cursorSize / 2)
                                cursorBounds.top = mappedPoint.get(1) - extraOffset
                                cursorBounds.bottom =  mappedPoint.get(1) + extraOffset
                                cursorBounds.right = mappedPoint.get(0) + extraOffset
                                cursorBounds.left = mappedPoint.get(0) - extraOffset
                            }
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        if (!isMultiTouch) {
                            if (isRedrawing) {
                                tempPath.lineTo(x, y)
                                pathMeasure = PathMeasure(tempPath, true)
                                pathMeasure?.length?.let { length ->
                                    if (length > 100) {
                                        path = Path(tempPath)
                                        cursorPoint[0] = pathStartPoint[0]
                                        cursorPoint[1] = pathStartPoint[1]
                                        mappedPoint[0] = x
                                        mappedPoint[1] = y
                                        val extraOffset = (cursorSize / 2)
                                        cursorBounds.top = mappedPoint.get(1) - extraOffset
                                        cursorBounds.bottom =  mappedPoint.get(1) + extraOffset
                                        cursorBounds.right = mappedPoint.get(0) + extraOffset
                                        cursorBounds.left = mappedPoint.get(0) - extraOffset
                                        isRedrawing = false
                                    }
                                }
                            } else {
                                path.lineTo(x, y)
                                pathMeasure = PathMeasure(path, true)
                                mappedPoint[0] = x
                                mappedPoint[1] = y
                                val extraOffset = (cursorSize / 2)
                                cursorBounds.top = mappedPoint.get(1) - extraOffset
                                cursorBounds.bottom =  mappedPoint.get(1) + extraOffset
                                cursorBounds.right = mappedPoint.get(0) + extraOffset
                                cursorBounds.left = mappedPoint.get(0) - extraOffset
                                // Example: start (100, 100) and release (150, 140) give 50 + 40 =
                                // 90 < 100, so the lasso closes; release at (300, 100) gives 200
                                // and leaves it open. A distance of exactly 100 matches neither
                                // branch.
                                if (pathMeasure!!.length < 20) {
                                    overlayCanvas?.drawColor(
                                        Color.TRANSPARENT, PorterDuff.Mode.CLEAR
                                    )
                                    isRedrawing = false
                                    showPath = false
                                } else if ((cursorPoint[0] - x).absoluteValue + (cursorPoint[1] - y).absoluteValue < 100) {
                                    // Finger released near the start point: close and fill the lasso
                                    path.close()
                                    overlayCanvas?.drawColor(
                                        Color.TRANSPARENT, PorterDuff.Mode.CLEAR
                                    )
                                    maskCanvas?.let {
                                        if (fillMode == 1) {
                                            it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                        }
                                        it.drawPath(path, fillPaint)
                                        onShapeReady?.invoke()
                                    }
                                    isRedrawing = false
                                    showPath = false
                                } else if ((cursorPoint[0] - x).absoluteValue + (cursorPoint[1] - y).absoluteValue > 100) {
                                    isRedrawing = true
                                }
                            }
                        } else {
                            isMultiTouch = false
                        }
                    }

                    // If the lasso is not open, a second finger within 50 ms of lastTouchTime
                    // hides it; otherwise a lasso longer than 100 px is left open for redrawing
                    // and a shorter one is hidden. An open lasso is left as it is.
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        pathMeasure = PathMeasure(path, true)
                        pathMeasure?.length?.let { length ->
                            if (!isRedrawing && System.currentTimeMillis() - lastTouchTime < 50) {
                                showPath = false
                            } else if (!isRedrawing) {
                                if (length > 100) {
                                    isRedrawing = true
                                } else {
                                    showPath = false
                                }
                            }
                        }
                        isMultiTouch = true
                    }
                }
            }

            else -> {}
        }

        invalidate()
        return true
    }


    /**
     * Zooms around the pinch focus, limiting each step's factor to 0.1 to 2 and the total scale to
     * minScale to minScale * maxScale.
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            var scale = max(0.1f, min(detector.scaleFactor, maxScale))
            imageMatrix.postScale(scale, scale, detector.focusX, detector.focusY)
            val focusX = detector.focusX
            val focusY = detector.focusY
            imageMatrix.getValues(matrixValues)
            scale = matrixValues[Matrix.MSCALE_X]
            this@SelectionView.currentScale = scale
            // Clamp the total scale between minScale and minScale * maxScale
            if (scale < minScale) {
                scale = minScale / scale
                imageMatrix.postScale(scale, scale, focusX, focusY)
                this@SelectionView.currentScale = minScale
            } else {
                val scaleLimit = minScale * maxScale
                if (scale > scaleLimit) {
                    scale = scaleLimit / scale
                    imageMatrix.postScale(scale, scale, focusX, focusY)
                    this@SelectionView.currentScale = scaleLimit
                }
            }
            // Same remap as in onScroll: old inverse first, new matrix second, and the inverse is
            // refreshed only afterwards.
            if (showPath) {
                path.transform(inverseMatrix)
                inverseMatrix.mapPoints(cursorPoint)
                path.transform(imageMatrix)
                imageMatrix.mapPoints(cursorPoint)
                if (isRedrawing) {
                    inverseMatrix.mapPoints(mappedPoint)
                    imageMatrix.mapPoints(mappedPoint)
                    val extraOffset = (cursorSize / 2)
                    cursorBounds.top = mappedPoint.get(1) - extraOffset
                    cursorBounds.bottom = mappedPoint.get(1) + extraOffset
                    cursorBounds.right = mappedPoint.get(0) + extraOffset
                    cursorBounds.left = mappedPoint.get(0) - extraOffset
                }
            }
            imageMatrix.getValues(matrixValues)
            imageOffset.x = matrixValues[Matrix.MTRANS_X]
            imageOffset.y = matrixValues[Matrix.MTRANS_Y]
            imageMatrix.invert(inverseMatrix)
            maskCanvas?.setMatrix(inverseMatrix)
            overlayCanvas?.setMatrix(inverseMatrix)
            return true
        }
    }

    /**
     * Brush and eraser share strokePaint, so this and setEraserSize overwrite each other; progress
     * 0 gives a 10 px stroke.
     */
    fun setBrushSize(progress: Int) {
        strokePaint.strokeWidth = progress + 10f
    }

    fun setEraserSize(progress: Int) {
        strokePaint.strokeWidth = (progress + 10).toFloat()
    }

    /**
     * Replaces the image and recreates mask and overlay, dropping any selection. The canvases get
     * the current inverseMatrix at once; fitImageToView replaces it when the view size is known.
     */
    fun setImageBitmap(bitmap: Bitmap) {
        originalBitmap = bitmap
        imageHeight = bitmap.height
        imageWidth = bitmap.width
        drawBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ALPHA_8)
        overlayBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
        maskCanvas = Canvas(drawBitmap!!).apply { setMatrix(inverseMatrix) }
        overlayCanvas = Canvas(overlayBitmap!!).apply { setMatrix(inverseMatrix) }
        if (sizeInitialized) fitImageToView()
        else sizeInitialized = true
    }

    /**
     * Replaces the mask with bitmap; the canvas inverse and imageMatrix cancel, so bitmap is drawn
     * at its own pixel positions and should match the image size.
     */
    fun setSegmentedBitmap(bitmap: Bitmap) {
        if (drawBitmap != null && !drawBitmap!!.isRecycled) {
            maskCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            maskCanvas?.drawBitmap(bitmap, imageMatrix, null)
            invalidate()
            onShapeReady?.invoke()
        }
    }

    /**
     * Leaving LASSO hides the lasso and ends redrawing; leaving CIRCLE hides the circle preview.
     */
    fun setMode(mode: BrushMode) {
        brushMode = mode
        if (mode != BrushMode.LASSO) {
            showPath = false
            isRedrawing = false
        }
        if (brushMode != BrushMode.RECTANGLE || brushMode != BrushMode.OVAL) {
            isShapeDrawing = false
        }
        if (brushMode != BrushMode.CIRCLE) {
            showCircle = false
        }
        invalidate()
    }


    fun setOnShapeReadyListener(onShapeReadyListener: () -> Unit) {
        onShapeReady = onShapeReadyListener
    }

    fun setShapeMode(fill: Int, mode: BrushMode) {
        // Only these modes update fillMode. The visibility resets below test the mode already set,
        // not the one passed in.
        if (mode in arrayOf(BrushMode.RECTANGLE, BrushMode.CIRCLE, BrushMode.OVAL, BrushMode.LASSO)) {
            fillMode = fill
            if (brushMode != BrushMode.LASSO) {
                showPath = false
                isRedrawing = false
            }
            if (brushMode != BrushMode.RECTANGLE || brushMode != BrushMode.OVAL) {
                isShapeDrawing = false
            }
            if (brushMode != BrushMode.CIRCLE) {
                showCircle = false
            }
            // Modes 1 and 2 draw shapes with SRC, 3 with CLEAR to cut them out; any other value
            // keeps the previous xfermode.
            if (fillMode == 3) {
                fillPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            } else if (fillMode == 2 || fillMode == 1) {
                fillPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            }
        }
        invalidate()
    }

    /**
     * Only stores the flag; the caller has to trigger a redraw.
     */
    fun setSeekBarInProgress(inProgress: Boolean) {
        seekBarInProgress = inProgress
    }

    /**
     * Radius before the View's own transform; onDraw maps it and draws half.
     */
    fun setSeekBarCircleRadius(radius: Int) {
        seekBarCircleRadius = radius
    }
}
