/*
 * Shows an image fitted to the view and lets the user build a selection mask on it by touch:
 * painted or erased strokes, a freehand outline, and dragged rectangles, ovals or circles. Touches
 * arrive in view coordinates. The mask and overlay canvases carry inverseMatrix, so anything drawn
 * on them lands in image pixels, and every pan or zoom re-inverts imageMatrix and assigns it to
 * both canvases again. onDraw paints the image, then the mask tinted in the selection color inside
 * an offscreen layer, then dashed previews and the scissor handle on top. Touch input does nothing
 * until setImageBitmap has created the mask; loadContours and applyBlur read the snapshot made by
 * copyDrawBitmap.
 */
package com.elvalia.selectionlib.customView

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
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.content.ContextCompat
import com.elvalia.opencvlib.OpenCVLib
import com.elvalia.sticker_maker.R
import com.elvalia.selectionlib.helper.BRUSH_MODE
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

class SelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    View(context, attrs, defStyleAttr) {
    /**
     * Current uniform zoom, read from MSCALE_X of imageMatrix. The scale listener keeps it between
     * baseScale and baseScale * MAX_SCALE, and onDraw multiplies the image size by it to clip live
     * brush strokes.
     */
    private var scale = 0f
    /**
     * Radius in view pixels of the circle being dragged in CIRCLE mode, set by updateRadius.
     */
    private var radius = 0f
    private var viewWidth = 0f
    /**
     * Fit-to-view scale computed by fitImageToView; it is also the smallest zoom the pinch gesture
     * allows.
     */
    private var baseScale = 0f
    /**
     * Caps a single pinch step's factor at 2 and the total zoom at twice baseScale.
     */
    private val MAX_SCALE = 2f
    private var viewHeight = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * Panning keeps at least this many view pixels of the image inside the view on each axis.
     */
    private val EDGE_MARGIN = 100f
    /**
     * Written only when a freehand touch starts a retrace while an open outline is waiting, and
     * compared at ACTION_POINTER_DOWN.
     */
    private var lastTouchTime: Long = 0
    /**
     * 1 clears the whole mask before each committed shape so the shape replaces the selection; 3
     * makes shapeDrawPaint clear pixels; 1 and 2 make it write with SRC.
     */
    private var shapeMode = 0
    private var imageWidth = 0
    private var imageHeight = 0
    /**
     * Size-preview radius from the seek bar; onDraw maps it through the view's own transform and
     * draws a circle of half that at the view centre.
     */
    private var circleRadius: Int = 0
    private val CURSOR_RADIUS = 15f
    /**
     * True from a single-finger down to its up in brush or eraser mode. While true, onDraw draws
     * the live path inside the mask layer and skips the overlay layer.
     */
    private var isBrushActive: Boolean = false
    /**
     * Set when a second finger lands. Every mode then ignores down and move events until the next
     * ACTION_UP clears it, so lifting the fingers after a pinch commits nothing.
     */
    private var isMultiTouch: Boolean = false
    private var isCircleActive: Boolean = false
    /**
     * In freehand mode, means the outline is left open with the scissor handle at its end. Tapping
     * the handle resumes drawing from there, and a new drag longer than 100 pixels replaces the
     * outline.
     */
    private var isSnapping: Boolean = false
    private var isShapeActive: Boolean = false
    /**
     * The freehand outline exists and is drawn. Pan and zoom re-map it together with touchPoint
     * and handlePoint.
     */
    private var isPathActive: Boolean = false
    private var seekBarInProgress: Boolean = false
    var originalBitmap: Bitmap? = null
        private set
    /**
     * Scratch path for a retrace started while snapping; it is copied into path only once it
     * measures over 100 pixels.
     */
    private val freehandPath = Path()
    /**
     * ALPHA_8 mask at the image's resolution, where non-zero alpha marks selected pixels; created
     * by setImageBitmap.
     */
    var drawBitmap: Bitmap? = null
    /** The mask under the name the activity uses. */
    var maskBitmap: Bitmap?
        get() = drawBitmap
        set(value) { drawBitmap = value }
    /**
     * Read-only view of originalBitmap.
     */
    val imageBitmap: Bitmap? get() = originalBitmap
    /** Set by the activity to show the size circle for a moment after a brush or eraser tap. */
    var showBrushCircle = false
    /**
     * Snapshot of the mask taken by copyDrawBitmap. It is the source for loadContours and
     * applyBlur, so a blur always starts from the same pixels.
     */
    var copyBitmap: Bitmap? = null
    /**
     * Draws into drawBitmap through inverseMatrix, so paths given in view coordinates are written
     * in image pixels.
     */
    var maskCanvas: Canvas? = null
    /**
     * Maps image pixels to view pixels; changed only by fitImageToView, the scale listener and the
     * two-finger pan.
     */
    private val imageMatrix = Matrix()
    /**
     * HANDLE_SIZE square in view coordinates centred on handlePoint. The scissor icon is drawn at
     * its top-left corner, and a tap inside it resumes an open outline.
     */
    private val handleRect = RectF()
    private var scaleDetector: ScaleGestureDetector? = null
    @get:JvmName("getInverseImageMatrix") // View has a hidden getInverseMatrix()
    val inverseMatrix = Matrix()
    private var brushMode: BRUSH_MODE? = null
    /**
     * Reused for each length test; PathMeasure is always built with forceClosed true, so lengths
     * include the segment back to the start.
     */
    private var pathMeasure: PathMeasure? = null
    /**
     * The first of onSizeChanged and setImageBitmap sets this, and the second calls
     * fitImageToView, so fitting waits until both the view size and the image are known.
     */
    private var hasSizeOrImage = false
    private var overlayCanvas: Canvas? = null
    /**
     * Image-sized ARGB layer that is cleared at the start of every gesture. onDraw tints it in the
     * selection color whenever no brush stroke is active.
     */
    var overlayBitmap: Bitmap? = null
    /**
     * Where the circle drag started, in view coordinates; it stays fixed while the finger moves.
     */
    private val downPoint = PointF()
    private val centerPoint = PointF()
    /**
     * Shape bounds in view coordinates. Left and bottom are fixed at touch-down, while top and
     * right follow the finger.
     */
    private val shapeRect = RectF(0f, 0f, 0f, 0f)
    /**
     * Scratch array for reading and writing imageMatrix values.
     */
    private val matrixValues = FloatArray(9)
    /**
     * Dash of 5 pixels on and 5 off for outlinePaint.
     */
    private val dashPattern = floatArrayOf(5f, 5f, 5f, 5f)
    /**
     * Pixel side of the scissor icon and of its hit box; HANDLE_SIZE / 2 is integer division and
     * gives 50.
     */
    private val HANDLE_SIZE = 100
    /**
     * Start of the freehand outline in view coordinates. The close distance is measured to it, and
     * the cursor dot is drawn there.
     */
    private val touchPoint = FloatArray(2)
    /**
     * End of the freehand outline in view coordinates; handleRect is built around it.
     */
    private val handlePoint = FloatArray(2)
    /**
     * Where a retrace began; it becomes touchPoint once the retrace replaces the outline.
     */
    private val startPoint = FloatArray(2)
    /**
     * View position of the image's top-left corner, set by fitImageToView and by panning; onDraw
     * uses it as the clip origin for live strokes.
     */
    private var imagePosition: PointF = PointF(0f, 0f)
    /**
     * Identity matrix. Setting it on the canvas returns drawing to view coordinates for the live
     * path.
     */
    private var canvasMatrix: Matrix = Matrix()

    /**
     * The radius is the distance from the centre to the corner built from the smaller x and
     * smaller y of the finger and the down point, which is half the drag box's diagonal. For
     * example, down (100,100) and finger (300,200) give centre (200,150) and corner (100,100), so
     * the radius is hypot(100,50) ≈ 111.8. The circle then passes through both drag points for any
     * drag direction.
     */
    fun updateRadius(newX: Float, newY: Float) {
        radius = hypot(
            (centerPoint.x - min(newX, downPoint.x)).toDouble(),
            (centerPoint.y - min(newY, downPoint.y)).toDouble()
        ).toFloat()
    }

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val brushCursorPaint = CursorPaint(Paint.ANTI_ALIAS_FLAG)
    private val shapeDrawPaint = ShapePaint(Paint.ANTI_ALIAS_FLAG)
    private val blurPaint = BlurPaint(Paint.ANTI_ALIAS_FLAG)
    private val brushPaint = BrushPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Dashed black 7-pixel stroke used only for on-screen previews of outlines and shapes; it is
     * never drawn into the mask.
     */
    private val outlinePaint = object : Paint(Paint.ANTI_ALIAS_FLAG) {
        init {
            color = Color.BLACK
            style = Style.STROKE
            strokeWidth = 7f
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            pathEffect = DashPathEffect(dashPattern, 0f)
        }
    }
    /**
     * Shared by brush strokes and the freehand outline, always in view coordinates; the
     * ACTION_MOVE branches of RETRACE may replace the object.
     */
    private var path = Path()
    /**
     * SRC makes the blurred copy replace mask pixels outright instead of blending over them.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) }
    /**
     * Selection outline in image-pixel coordinates, rebuilt by loadContours; cropBitmap strokes it
     * and cuts to its bounds.
     */
    var borderPath: Path = Path()
        private set

    /**
     * Each contour is a flat array x0, y0, x1, y1 and so on. For example, [0,0,10,0,10,10] moves
     * to (0,0), draws lines to (10,0) and (10,10), then closes back to (0,0). An odd trailing
     * value is ignored by size / 2. With no snapshot, borderPath stays empty after the reset.
     */
    fun loadContours() {
        borderPath.reset()
        val contours = copyBitmap?.let { bitmap ->
            OpenCVLib.getContours(bitmap)
        }
        contours?.forEach { contour ->
            borderPath.moveTo(contour[0].toFloat(), contour[1].toFloat())
            for (i in 1 until contour.size / 2) {
                borderPath.lineTo(contour[2 * i].toFloat(), contour[2 * i + 1].toFloat())
            }
            borderPath.lineTo(contour[0].toFloat(), contour[1].toFloat())
        }
    }

    /**
     * Clears the mask and redraws copyBitmap through a normal blur of radius intensity + 1, so
     * intensity 0 gives radius 1. Because it always starts from the snapshot, repeated calls do
     * not stack blurs. Without a prior copyDrawBitmap, the mask is simply left empty.
     */
    fun applyBlur(intensity: Int) {
        drawBitmap?.let { _ ->
            maskCanvas?.let { maskCanv ->
                maskCanv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                maskPaint.maskFilter = BlurMaskFilter((intensity + 1).toFloat(), BlurMaskFilter.Blur.NORMAL)
                // blurPaint keeps the same filter; nothing draws with it.
                blurPaint.maskFilter = maskPaint.maskFilter

                // imageMatrix here combines with the canvas's inverseMatrix into identity, so the
                // copy lands on the mask pixel for pixel.
                copyBitmap?.let { maskCanv.drawBitmap(it, imageMatrix, maskPaint) }
            }
        }
    }

    /**
     * Builds a cut-out at image resolution: first the mask, then the original composited with
     * SRC_IN so only masked pixels keep their color, then an optional border stroke. It then crops
     * to borderPath's bounds, so loadContours must have run on a current snapshot first. An empty
     * borderPath has bounds of zero and yields a 1×1 bitmap.
     */
    fun cropBitmap(borderPaint: Paint?): Bitmap? {
        return originalBitmap?.takeIf { !it.isRecycled }?.let {
            val cropBitmap =
                Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(cropBitmap)
            canvas.drawBitmap(drawBitmap!!, 0f, 0f, bitmapPaint)
            val tempPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            // SRC_IN keeps the original's color only where the mask already put alpha, scaled by
            // that alpha.
            tempPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(originalBitmap!!, 0f, 0f, tempPaint)
            if (borderPaint != null) {
                canvas.drawPath(borderPath, borderPaint)
            }
            val bounds = RectF()
            borderPath.computeBounds(bounds, true)
            // The +1 keeps the right and bottom edge pixels. For example, bounds from 10 to 20
            // give width 10 but cover 11 pixel columns.
            return Bitmap.createBitmap(
                cropBitmap,
                bounds.left.toInt(),
                bounds.top.toInt(),
                bounds.width().toInt() + 1,
                bounds.height().toInt() + 1
            )
        }
    }

    /**
     * Applies each pinch step about the focus, pulls the total zoom back into range, then moves
     * the freehand overlay so it stays on the same image pixels.
     */
    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Limits one step to a factor from 0.1 to 2 before the total-zoom check below.
            val scaleFactor = max(0.1f, min(detector.scaleFactor, MAX_SCALE))
            imageMatrix.postScale(scaleFactor, scaleFactor, detector.focusX, detector.focusY)
            val focusX = detector.focusX
            val focusY = detector.focusY
            imageMatrix.getValues(matrixValues)
            // Scaling is always uniform, so the X scale stands for both axes.
            scale = matrixValues[0]

            //min scale karsilastirmasi
            if (scale < baseScale) {
                // For example, baseScale 0.5 and a result of 0.4 give t = 1.25, which scales back
                // to exactly 0.5 about the same focus.
                val t = baseScale / scale
                imageMatrix.postScale(t, t, focusX, focusY)
                scale = baseScale
            }
            //max scale karsilastirilmasi
            else if (scale > baseScale * MAX_SCALE) {
                val t = baseScale * MAX_SCALE / scale
                imageMatrix.postScale(t, t, focusX, focusY)
                scale = baseScale * MAX_SCALE
            }

            // The path and points are in view coordinates. Mapping them through the old inverse
            // turns them into image coordinates, and the new imageMatrix puts them back on screen.
            // This must happen before inverseMatrix is recomputed below.
            if (isPathActive) {
                path.transform(inverseMatrix)
                inverseMatrix.mapPoints(touchPoint)

                path.transform(imageMatrix)
                imageMatrix.mapPoints(touchPoint)

                if (isSnapping) {
                    inverseMatrix.mapPoints(handlePoint)
                    imageMatrix.mapPoints(handlePoint)

                    handleRect.apply {
                        top = handlePoint[1] - (HANDLE_SIZE / 2)
                        bottom = handlePoint[1] + (HANDLE_SIZE / 2)
                        right = handlePoint[0] + (HANDLE_SIZE / 2)
                        left = handlePoint[0] - (HANDLE_SIZE / 2)
                    }
                }
            }

            imageMatrix.getValues(matrixValues)

            // After this, new strokes drawn in view coordinates land on the right mask pixels at
            // the new zoom.
            imageMatrix.invert(inverseMatrix)
            maskCanvas?.matrix = inverseMatrix
            overlayCanvas?.matrix = inverseMatrix
            return true
        }
    }

    /**
     * Takes the snapshot that loadContours and applyBlur read; call it after the mask changes and
     * before either of them.
     */
    fun copyDrawBitmap() {
        drawBitmap?.takeIf { !it.isRecycled }?.let {
            copyBitmap = Bitmap.createBitmap(it)
        }
    }

    /**
     * Pans only with two or more fingers, because single-finger drags belong to the drawing modes.
     */
    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

            override fun onScroll(
                e1: MotionEvent, e2: MotionEvent, distanceX: Float,
                distanceY: Float
            ): Boolean {
                if (e2.pointerCount > 1) {
                    imageMatrix.postTranslate(-distanceX, -distanceY)
                    imageMatrix.getValues(matrixValues)

                    // Keeps translate X within EDGE_MARGIN − scaled width and viewWidth −
                    // EDGE_MARGIN. For example, at scale 0.5 and width 1000 the minimum is 100 −
                    // 500 = −400, so 100 pixels of the image's right side stay visible.
                    if (matrixValues[Matrix.MTRANS_X] < (EDGE_MARGIN - matrixValues[Matrix.MSCALE_X] * imageWidth)) {
                        matrixValues[Matrix.MTRANS_X] =
                            EDGE_MARGIN - matrixValues[Matrix.MSCALE_X] * imageWidth
                    } else if (matrixValues[Matrix.MTRANS_X] > viewWidth - EDGE_MARGIN) {
                        matrixValues[Matrix.MTRANS_X] = viewWidth - EDGE_MARGIN
                    }
                    if (matrixValues[Matrix.MTRANS_Y] < (EDGE_MARGIN - matrixValues[Matrix.MSCALE_Y] * imageHeight)) {
                        matrixValues[Matrix.MTRANS_Y] =
                            EDGE_MARGIN - matrixValues[Matrix.MSCALE_Y] * imageHeight
                    } else if (matrixValues[Matrix.MTRANS_Y] > viewHeight - EDGE_MARGIN) {
                        matrixValues[Matrix.MTRANS_Y] = viewHeight - EDGE_MARGIN
                    }

                    imageMatrix.setValues(matrixValues)

                    // Keeps the brush clip origin in onDraw in step with the pan.
                    imagePosition.x = matrixValues[Matrix.MTRANS_X]
                    imagePosition.y = matrixValues[Matrix.MTRANS_Y]

                    // Same re-mapping as in the scale listener, done while inverseMatrix still
                    // holds the pre-pan inverse.
                    if (isPathActive) {
                        path.transform(inverseMatrix)
                        inverseMatrix.mapPoints(touchPoint)

                        path.transform(imageMatrix)
                        imageMatrix.mapPoints(touchPoint)

                        if (isSnapping) {
                            inverseMatrix.mapPoints(handlePoint)
                            imageMatrix.mapPoints(handlePoint)

                            handleRect.apply {
                                top = handlePoint[1] - (HANDLE_SIZE / 2)
                                bottom = handlePoint[1] + (HANDLE_SIZE / 2)
                                right = handlePoint[0] + (HANDLE_SIZE / 2)
                                left = handlePoint[0] - (HANDLE_SIZE / 2)
                            }
                        }
                    }

                    imageMatrix.invert(inverseMatrix)
                    maskCanvas?.matrix = inverseMatrix
                    overlayCanvas?.matrix = inverseMatrix
                }
                return true
            }
        })

    /**
     * Decoded once and scaled to the HANDLE_SIZE square so it fills handleRect exactly.
     */
    private var scissorIcon = BitmapFactory.decodeResource(resources, R.drawable.scissor).let {
        Bitmap.createScaledBitmap(it, HANDLE_SIZE, HANDLE_SIZE, true)
    }

    init {
        scaleDetector = ScaleGestureDetector(context, scaleListener)
    }

    // Görüntüyü View'e sığdırma
    fun fitImageToView() {
        // Requires originalBitmap. For example, a 1080×1920 view and a 2000×1000 image give
        // baseScale = min(1.92, 0.54) = 0.54, offsetX = 0 and offsetY = (1920 − 540) / 2 = 690,
        // centring the image.
        imageMatrix.reset()
        inverseMatrix.reset()
        baseScale = min(viewHeight / imageHeight, viewWidth / imageWidth)

        scale = baseScale

        offsetX = (viewWidth - originalBitmap!!.width * baseScale) / 2f
        offsetY = (viewHeight - originalBitmap!!.height * baseScale) / 2f
        imagePosition.x = offsetX
        imagePosition.y = offsetY
        // Scaling comes first and the translation is posted after it, so the offsets are in view
        // pixels.
        imageMatrix.preScale(baseScale, baseScale)
        imageMatrix.postTranslate(offsetX, offsetY)
        imageMatrix.invert(inverseMatrix)
        maskCanvas?.matrix = inverseMatrix
        overlayCanvas?.matrix = inverseMatrix
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (originalBitmap?.isRecycled == false) {

            // The image is drawn first, so the tinted mask layer composites on top of it.
            canvas?.drawBitmap(originalBitmap!!, imageMatrix, bitmapPaint)

            // The mask and the live stroke go into an offscreen layer so the SRC_IN tint below
            // recolors only their pixels and leaves the photo underneath untouched.
            val bitmapSaveLayer = canvas?.saveLayer(null, bitmapPaint, Canvas.ALL_SAVE_FLAG)

            // The mask is stored in image pixels, so it is drawn at 0,0 through imageMatrix.
            canvas?.setMatrix(imageMatrix)
            canvas?.drawBitmap(drawBitmap!!, 0f, 0f, bitmapPaint)

            // The live stroke is still in view coordinates, clipped to the image's on-screen
            // rectangle. In eraser mode brushPaint uses CLEAR, so the preview punches holes in the
            // layer just as the commit on ACTION_UP will in the mask.
            if (isBrushActive) {
                canvas?.setMatrix(canvasMatrix)
                canvas?.clipRect(
                    imagePosition.x, imagePosition.y,
                    imagePosition.x + imageWidth * scale, imagePosition.y + imageHeight * scale,
                )
                canvas?.drawPath(path, brushPaint)
            }

            // SRC_IN keeps each pixel's coverage and replaces its color with the selection color.
            canvas?.drawColor(
                ContextCompat.getColor(context, R.color.selection_color),
                PorterDuff.Mode.SRC_IN,
            )

            // Restoring composites the tinted layer over the image and also restores the canvas
            // matrix, so later previews draw in view coordinates.
            canvas?.restoreToCount(bitmapSaveLayer!!)

            // A second tinted layer for the overlay bitmap, skipped while a brush stroke is shown.
            if (!isBrushActive) {
                val overlaySaveLayer = canvas?.saveLayer(null, bitmapPaint, Canvas.ALL_SAVE_FLAG)

                canvas?.setMatrix(imageMatrix)
                canvas?.drawBitmap(overlayBitmap!!, 0f, 0f, bitmapPaint)
                canvas?.drawColor(
                    ContextCompat.getColor(context, R.color.selection_color),
                    PorterDuff.Mode.SRC_IN,
                )

                canvas?.restoreToCount(overlaySaveLayer!!)
            }

            // The open or in-progress outline, with a dot at its start and, while waiting, the
            // scissor handle at its end.
            if (isPathActive) {
                canvas?.drawPath(path, outlinePaint)
                canvas?.drawCircle(touchPoint[0], touchPoint[1], CURSOR_RADIUS, brushCursorPaint)
                if (isSnapping) canvas?.drawBitmap(scissorIcon, handleRect.left, handleRect.top, bitmapPaint)
            }

            if (isShapeActive) {
                if (brushMode == BRUSH_MODE.RECTANGLE) {
                    canvas?.drawRect(shapeRect, outlinePaint)
                } else if (brushMode == BRUSH_MODE.OVAL) {
                    canvas?.drawOval(shapeRect, outlinePaint)
                }
            }
            if (isCircleActive) {
                canvas?.drawCircle(centerPoint.x, centerPoint.y, radius, outlinePaint)
            }

            if (seekBarInProgress || showBrushCircle) {
                // This is the View's own transform, not imageMatrix, so image zoom does not change
                // the preview size.
                val scaledRadius = matrix.mapRadius(circleRadius.toFloat())
                canvas?.drawCircle(viewWidth / 2, viewHeight / 2, scaledRadius / 2, brushCursorPaint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()
        // Refits whenever the size changes once an image is set; the first call only records that
        // the size is known.
        if (hasSizeOrImage && originalBitmap != null) {
            fitImageToView()
        } else {
            hasSizeOrImage = true
        }
    }

    /**
     * Both detectors see every event before the mode logic runs, so a second finger both pans or
     * zooms and triggers ACTION_POINTER_DOWN below.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        scaleDetector?.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)


        if (event == null || drawBitmap == null) {
            invalidate()
            return true
        }

        when (brushMode) {
            // The path is collected in view coordinates while the finger moves and written into
            // the mask only on release or when a second finger lands.
            BRUSH_MODE.BRUSH, BRUSH_MODE.ERASER -> {
                val x = event.x
                val y = event.y

                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isMultiTouch) {
                            path.reset()
                            path.moveTo(x, y)
                            isBrushActive = true

                            // Each new stroke starts with an empty overlay.
                            overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            if (brushMode == BRUSH_MODE.BRUSH) {
                                brushPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                            } else {
                                brushPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                            }
                        }
                    }

                    // Adds the current point, then the batched historical points of this event.
                    MotionEvent.ACTION_MOVE -> {
                        if (!isMultiTouch) {
                            path.lineTo(x, y)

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
                            // Commits the stroke; maskCanvas's inverseMatrix converts it to image
                            // pixels, including stroke width.
                            maskCanvas?.drawPath(path, brushPaint)
                        } else {
                            isMultiTouch = false
                        }
                        isBrushActive = false

                    }

                    // A second finger commits a stroke only if its closed length exceeds 100;
                    // otherwise the stroke is treated as the start of a pinch and dropped. For
                    // example, a straight 60-pixel stroke measures 60 out plus 60 back, which is
                    // 120, so it is kept.
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        pathMeasure = PathMeasure(path, true)
                        if (pathMeasure!!.length > 100) {
                            maskCanvas?.drawPath(path, brushPaint)
                        }
                        isBrushActive = false
                        isMultiTouch = true
                    }
                }
            }

            // Without an open outline, down starts the outline at touchPoint and move extends it
            // with the handle at the finger. Up discards it, closes it or leaves it open. While
            // open, a tap on the handle resumes it, and a drag elsewhere becomes a retrace.
            BRUSH_MODE.FREEHAND -> {
                val x = event.x
                val y = event.y
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isMultiTouch) {
                            if (!isSnapping) {
                                path.reset()
                                path.moveTo(x, y)
                                touchPoint[0] = x
                                touchPoint[1] = y
                                isPathActive = true
                                overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            } else if (handleRect.contains(x, y)) {
                                path.lineTo(x, y)
                                overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                isSnapping = false
                            } else {
                                lastTouchTime = System.currentTimeMillis()
                                freehandPath.reset()
                                freehandPath.moveTo(x, y)
                                startPoint[0] = x
                                startPoint[1] = y
                            }
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (!isMultiTouch) {
                            if (!isSnapping) {
                                path.lineTo(x, y)
                                handlePoint[0] = x
                                handlePoint[1] = y
                                handleRect.apply {
                                    top = handlePoint[1] - (HANDLE_SIZE / 2)
                                    bottom = handlePoint[1] + (HANDLE_SIZE / 2)
                                    right = handlePoint[0] + (HANDLE_SIZE / 2)
                                    left = handlePoint[0] - (HANDLE_SIZE / 2)
                                }
                            } else {
                                freehandPath.lineTo(x, y)
                                // The retrace replaces the outline only after its closed length
                                // passes 100, so short touches while snapping leave the open
                                // outline alone.
                                pathMeasure = PathMeasure(freehandPath, true)
                                if (pathMeasure!!.length > 100) {
                                    path = Path(freehandPath)

                                    touchPoint[0] = startPoint[0]
                                    touchPoint[1] = startPoint[1]

                                    handlePoint[0] = x
                                    handlePoint[1] = y
                                    handleRect.apply {
                                        top = handlePoint[1] - (HANDLE_SIZE / 2)
                                        bottom = handlePoint[1] + (HANDLE_SIZE / 2)
                                        right = handlePoint[0] + (HANDLE_SIZE / 2)
                                        left = handlePoint[0] - (HANDLE_SIZE / 2)
                                    }

                                    isSnapping = false
                                }
                            }
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        if (!isMultiTouch) {
                            if (isSnapping) {
                                freehandPath.lineTo(x, y)
                                pathMeasure = PathMeasure(freehandPath, true)
                                if (pathMeasure!!.length > 100) {
                                    path = Path(freehandPath)

                                    touchPoint[0] = startPoint[0]
                                    touchPoint[1] = startPoint[1]

                                    handlePoint[0] = x
                                    handlePoint[1] = y
                                    handleRect.apply {
                                        top = handlePoint[1] - (HANDLE_SIZE / 2)
                                        bottom = handlePoint[1] + (HANDLE_SIZE / 2)
                                        right = handlePoint[0] + (HANDLE_SIZE / 2)
                                        left = handlePoint[0] - (HANDLE_SIZE / 2)
                                    }

                                    isSnapping = false
                                }
                            } else {
                                path.lineTo(x, y)
                                pathMeasure = PathMeasure(path, true)

                                handlePoint[0] = x
                                handlePoint[1] = y

                                handleRect.apply {
                                    top = handlePoint[1] - (HANDLE_SIZE / 2)
                                    bottom = handlePoint[1] + (HANDLE_SIZE / 2)
                                    right = handlePoint[0] + (HANDLE_SIZE / 2)
                                    left = handlePoint[0] - (HANDLE_SIZE / 2)
                                }

                                // Manhattan distance from the end to the start. For example, start
                                // (0,0) and end (60,30) give 90, which closes the outline; exactly
                                // 100 takes none of the branches below.
                                val distance =
                                    abs(touchPoint[0] - x) + abs(touchPoint[1] - y)

                                // A closed length under 20 is a tap, so the outline is discarded.
                                if (pathMeasure!!.length < 20) {
                                    overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                    isPathActive = false
                                    isSnapping = false
                                } else if (distance < 100) {
                                    // Closes and fills the outline into the mask with
                                    // shapeDrawPaint, whose mode setShapeMode chose.
                                    path.close()
                                    overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                    maskCanvas?.let { canvas ->
                                        if (shapeMode == 1) {
                                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                        }
                                        canvas.drawPath(path, shapeDrawPaint)
                                    }
                                    isPathActive = false
                                    isSnapping = false
                                } else if (distance > 100) {
                                    // Far from the start, the outline stays open with the scissor
                                    // handle at its end.
                                    isSnapping = true
                                }
                            }
                        } else {
                            isMultiTouch = false
                        }
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        pathMeasure = PathMeasure(path, true)
                        // A second finger right after touching down cancels the path; otherwise a long enough path starts snapping
                        if (!isSnapping && System.currentTimeMillis() - lastTouchTime < 50) {
                            isPathActive = false
                        } else if (!isSnapping) {
                            // Two fingers on a long enough outline leave it open for resuming
                            // instead of discarding it.
                            if (pathMeasure!!.length > 100) {
                                isSnapping = true
                            } else {
                                isPathActive = false
                            }
                        }
                        isMultiTouch = true
                    }
                }
            }

            // The shape is previewed in view coordinates and filled into the mask on release, or
            // on a second finger if it is big enough.
            BRUSH_MODE.RECTANGLE, BRUSH_MODE.OVAL -> {
                val x = event.x
                val y = event.y
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isMultiTouch) {
                            isShapeActive = true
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
                            isShapeActive = false
                            shapeRect.top = y
                            shapeRect.right = x
                            // If the finger ended below the start, top and bottom are swapped so
                            // top ≤ bottom. For example, down at y = 100 and up at y = 300 give
                            // top 100 and bottom 300.
                            if (y > shapeRect.bottom) {
                                shapeRect.top = shapeRect.bottom
                                shapeRect.bottom = y
                            }
                            maskCanvas?.let { canvas ->
                                if (shapeMode == 1) {
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                }
                                if (brushMode == BRUSH_MODE.RECTANGLE) {
                                    canvas.drawRect(shapeRect, shapeDrawPaint)
                                } else if (brushMode == BRUSH_MODE.OVAL) {
                                    canvas.drawOval(shapeRect, shapeDrawPaint)
                                }
                            }
                        } else {
                            isMultiTouch = false
                        }

                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        isShapeActive = false
                        // Commits only shapes larger than 2000 square pixels, with abs covering
                        // reversed corners. For example, 50×50 = 2500 is kept, while 40×40 = 1600
                        // is dropped as the start of a pinch.
                        if ((abs(shapeRect.width() * shapeRect.height())) > 2000) {
                            maskCanvas?.let { canvas ->
                                if (shapeMode == 1) {
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                }
                                if (brushMode == BRUSH_MODE.RECTANGLE) {
                                    canvas.drawRect(shapeRect, shapeDrawPaint)
                                } else if (brushMode == BRUSH_MODE.OVAL) {
                                    canvas.drawOval(shapeRect, shapeDrawPaint)
                                }
                            }
                        }
                        isMultiTouch = true
                    }
                }
            }

            // The drag defines a box whose midpoint is the centre and half of whose diagonal is
            // the radius.
            BRUSH_MODE.CIRCLE -> {
                val x = event.x
                val y = event.y

                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isMultiTouch) {
                            isCircleActive = true
                            downPoint.x = x
                            downPoint.y = y
                            centerPoint.x = x
                            centerPoint.y = y
                            radius = 0f
                            overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (!isMultiTouch) {
                            centerPoint.x = (downPoint.x + x) / 2
                            centerPoint.y = (downPoint.y + y) / 2
                            updateRadius(x, y)
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        if (!isMultiTouch) {
                            isCircleActive = false
                            centerPoint.x = (downPoint.x + x) / 2
                            centerPoint.y = (downPoint.y + y) / 2
                            updateRadius(x, y)
                            maskCanvas?.let { canvas ->
                                if (shapeMode == 1) {
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                }
                                canvas.drawCircle(
                                    centerPoint.x, centerPoint.y, radius,
                                    shapeDrawPaint
                                )
                            }
                        } else {
                            isMultiTouch = false
                        }
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        isCircleActive = false
                        // A second finger keeps a circle only if its radius exceeds 30 view
                        // pixels.
                        if (radius > 30) {
                            maskCanvas?.let { canvas ->
                                if (shapeMode == 1) {
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                }
                                canvas.drawCircle(
                                    centerPoint.x, centerPoint.y, radius,
                                    shapeDrawPaint
                                )
                            }
                        }
                        isMultiTouch = true
                    }
                }
            }

            else -> {}
        }

        // Redraws after every event, so previews follow the finger.
        invalidate()

        return true
    }

    fun setBrushSize(size: Int) {
        // Width in view pixels, with 10 as the minimum. Because the mask canvas scales by
        // inverseMatrix, 10 view pixels at zoom 0.5 become 20 image pixels in the mask.
        val strokeWidth = size + 10

        brushPaint.strokeWidth = strokeWidth.toFloat()
    }

    fun setEraserSize(size: Int) {
        // Shares brushPaint with setBrushSize, so whichever was called last sets the width for
        // both tools.
        val strokeWidth = size + 10

        brushPaint.strokeWidth = strokeWidth.toFloat()
    }

    /**
     * Creates the mask and overlay at the image's size and gives their canvases inverseMatrix. If
     * the view size is already known, the image is fitted now; otherwise onSizeChanged fits it.
     */
    fun setImageBitmap(bitmap: Bitmap) {
        originalBitmap = bitmap
        imageHeight = originalBitmap!!.height
        imageWidth = originalBitmap!!.width
        drawBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ALPHA_8)
        overlayBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
        maskCanvas = Canvas(drawBitmap!!)
        overlayCanvas = Canvas(overlayBitmap!!)
        maskCanvas!!.setMatrix(inverseMatrix)
        overlayCanvas!!.setMatrix(inverseMatrix)

        if (hasSizeOrImage) {
            fitImageToView()
        } else {
            hasSizeOrImage = true
        }
    }

    /**
     * Replaces the whole mask with bitmap, which must be at image resolution; imageMatrix cancels
     * the canvas's inverse so it lands pixel for pixel. The call is ignored if no mask exists yet.
     */
    fun setSegmentedBitmap(bitmap: Bitmap) {
        if (drawBitmap == null || drawBitmap!!.isRecycled) return

        maskCanvas?.apply {
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            drawBitmap(bitmap, imageMatrix, null)
        }

        invalidate()
    }

    fun setSeekBarCircleRadius(circleRadius: Int) {
        this.circleRadius = circleRadius
    }

    fun setSeekBarInProgress(seekBarInProgress: Boolean) {
        this.seekBarInProgress = seekBarInProgress
    }

    fun setMode(mode: BRUSH_MODE) {
        // Switching away from freehand drops an open outline and its handle, and switching away
        // from circle hides its preview.
        brushMode = mode
        if (brushMode != BRUSH_MODE.FREEHAND) {
            isPathActive = false
            isSnapping = false
        }
        if (brushMode != BRUSH_MODE.RECTANGLE || brushMode != BRUSH_MODE.OVAL) {
            isShapeActive = false
        }
        if (brushMode != BRUSH_MODE.CIRCLE) {
            isCircleActive = false
        }
        invalidate()
    }

    /**
     * Applies only to the shape-like modes; the reset checks below test the current brushMode, not
     * the mode argument.
     */
    fun setShapeMode(shape: Int, mode: BRUSH_MODE) {
        if (mode == BRUSH_MODE.RECTANGLE || mode == BRUSH_MODE.CIRCLE || mode == BRUSH_MODE.OVAL || mode == BRUSH_MODE.FREEHAND) {
            shapeMode = shape
            if (brushMode != BRUSH_MODE.FREEHAND) {
                isPathActive = false
                isSnapping = false
            }
            if (brushMode != BRUSH_MODE.RECTANGLE || brushMode != BRUSH_MODE.OVAL) {
                isShapeActive = false
            }
            if (brushMode != BRUSH_MODE.CIRCLE) {
                isCircleActive = false
            }

            // 3 erases the shape from the mask, while 1 and 2 write it with SRC. Any other value
            // leaves the paint's mode unchanged.
            if (shapeMode == 3) {
                shapeDrawPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            } else if (shapeMode == 2 || shapeMode == 1) {
                shapeDrawPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            }
        }

        invalidate()
    }

    /**
     * White, default-width stroke for the cursor dot and the size preview circle.
     */
    private class CursorPaint(flags: Int) : Paint(flags) {
        init {
            color = Color.WHITE
            style = Paint.Style.STROKE
        }
    }

    /**
     * A fill with the default opaque color; on the ALPHA_8 mask only its alpha counts.
     */
    private class ShapePaint(flags: Int) : Paint(flags) {
        init {
            style = Paint.Style.FILL
        }
    }

    private class BlurPaint(flags: Int) : Paint(flags) {
        init {
            style = Paint.Style.STROKE
        }
    }

    /**
     * Round caps and joins keep a stroke built from many short segments free of gaps at its
     * corners and ends.
     */
    private class BrushPaint(flags: Int) : Paint(flags) {
        init {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }
}
