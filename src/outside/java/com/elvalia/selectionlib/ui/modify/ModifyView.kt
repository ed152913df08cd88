/*
 * Shows a source bitmap fitted to the view, lets the user pan and pinch-zoom it, and paints or
 * erases strokes into an ALPHA_8 result mask that is drawn as a tinted layer over the image.
 * onTouchEvent passes every event to the zoom detector, then runs the move and draw handling, and
 * finally classifies the motion type. A finished stroke comes back through onPathDrawn, which
 * draws it into resultCanvas and records it as DrawingData for the undo and redo lists. drawMatrix
 * maps bitmap coordinates to view coordinates, and its inverse turns touches and brush widths back
 * into bitmap space. setSrcBitmap has to run before setMaskBitmap, because result is only created
 * while srcBitmap is set.
 */
package com.elvalia.selectionlib.ui.modify

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.content.ContextCompat
import app.selection.lib.data.gesture.DrawGestureDetector
import app.selection.lib.data.gesture.MoveGestureDetector
import app.selection.lib.data.gesture.ZoomGestureDetector
import app.selection.lib.ui.modify.NativeAdViewModel
import com.elvalia.opencvlib.OpenCVLib
import com.elvalia.selectionlib.R
import com.elvalia.selectionlib.data.brush.BrushType
import com.elvalia.selectionlib.data.draw.DrawingData
import com.elvalia.selectionlib.data.draw.SerializablePath
import com.elvalia.selectionlib.data.gesture.GestureHandler
import com.elvalia.selectionlib.data.gesture.MotionType
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class ModifyView : View, DrawGestureDetector.Listener, MoveGestureDetector.Listener,
    ZoomGestureDetector.Listener {
    /**
     * Returns the live internal list rather than a copy, so callers that change it also change the
     * stroke history.
     */
    fun getCurrentDrawingDataList(): ArrayList<DrawingData> {
        return drawingDataList
    }

    fun getCurrentRedoDrawingDataList(): ArrayList<DrawingData> {
        return redoDrawingDataList
    }

    var onUndoRedoCountChange: ((undoStackSize: Int, redoStackSize: Int) -> Unit)?
        get() = undoRedoCountListener
        set(value) {
            undoRedoCountListener = value
        }

    private val bitmapRect = RectF()
    private val initialMatrix = Matrix()
    /**
     * Maps bitmap pixels to view pixels; panning, zooming and fitting all edit this matrix in
     * place.
     */
    private val drawMatrix = Matrix()
    /**
     * Scratch inverse of drawMatrix, recomputed before each use to convert view-space widths into
     * bitmap space.
     */
    private val inverseMatrix = Matrix()
    private val viewRect = RectF()
    private val mappedBitmapRect = RectF()
    private val borderPath = Path()
    /**
     * SRC_IN paints only where the saved layer already has alpha (the mask plus the live preview),
     * so drawPaint tints the selection rather than the whole image.
     */
    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        color = ContextCompat.getColor(context, R.color.showColor)
        alpha = 170
    }
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val previewPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val brushPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val maxBrushProgress = context.resources.getInteger(R.integer.maxThicknessProgress)
    private val initialBrushProgress =
        context.resources.getInteger(R.integer.initialThicknessProgress).toFloat()

    private val gestureHandler = GestureHandler(this)

    //image
    private var srcBitmap: Bitmap? = null

    //result
    private var maskBitmap: Bitmap? = null
    var result: Bitmap? = null
        private set
    private var resultCanvas: Canvas? = null

    //calculations
    var brushPercent = .3f
        private set
    private var baseBrushWidth = 1f
    private var brushSize = 1f

    private var matrixValues = FloatArray(9)
    var brushType: BrushType = BrushType.PAINT
        set(value) {
            field = value
            // Ordinal 0 makes the live preview punch a hole in the overlay layer through CLEAR;
            // ordinal 1 draws it normally.
            when (value.ordinal) {
                0 -> previewPaint.xfermode = clearXfermode
                1 -> previewPaint.xfermode = null
            }
            invalidate()
        }

    private val drawingDataList = arrayListOf<DrawingData>()
    private val redoDrawingDataList = arrayListOf<DrawingData>()
    private var settleRunnable: Runnable? = null
    private var translateStep = 0
    private var minScale = 1f
    private var maxScale = 1f
    private var lastScale = 1f

    private var undoRedoCountListener: ((undoStackSize: Int, redoStackSize: Int) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMove(dx: Float, dy: Float) {
        // The pan is applied immediately and clamped without animation; the animated settle only
        // happens at onMoveEnd.
        drawMatrix.postTranslate(dx, dy)
        alignBitmapToView(false)
        postInvalidate()
    }

    override fun onPathDrawn(path: SerializablePath) {
        // The screen-space brushSize is converted into bitmap pixels, so a stroke keeps the same
        // on-screen thickness at any zoom. For example, a 32.4 px brush at scale 0.54 becomes a 60
        // px stroke in the bitmap.
        drawMatrix.invert(inverseMatrix)
        val newBrushSize = inverseMatrix.mapRadius(brushSize)
        brushPaint.strokeWidth = newBrushSize
        when (brushType.ordinal) {
            0 -> brushPaint.xfermode = clearXfermode
            1 -> brushPaint.xfermode = null
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        resultCanvas?.drawPath(path, brushPaint)
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // The recorded width is in bitmap space, which lets setDrawingDataList replay strokes
        // without knowing the zoom level at the time they were drawn.
        drawingDataList.add(DrawingData(path, newBrushSize, brushType))
        // Any new stroke drops the redo history, and the listener is then told both sizes.
        redoDrawingDataList.clear()
        undoRedoCountListener?.invoke(drawingDataList.size, redoDrawingDataList.size)
        postInvalidate()
    }

    override fun onMoveEnd() {
        alignBitmapToView(true)
    }

    fun alignBitmapToView(animate: Boolean) {
        // Maps the bitmap bounds through the current matrix to find where the image sits on screen
        // right now.
        val mappedBitmapRect = RectF(0f, 0f, bitmapRect.width(), bitmapRect.height())
        drawMatrix.mapRect(mappedBitmapRect)

        var smartDx = 0f
        var smartDy = 0f

        // When the image is wider than the view, it is only shifted enough to remove a gap on
        // either edge. For example, with a mapped left edge at 100 in a 1080 px view, smartDx is
        // -100. When it is narrower, it is centered: an 800 px image at left 50 gives (280 / 2) -
        // 50 = 90.
        if (viewRect.width() < mappedBitmapRect.width()) {
            if (mappedBitmapRect.left > viewRect.left) {
                smartDx = -mappedBitmapRect.left + viewRect.left
            }
            if (mappedBitmapRect.right < viewRect.right) {
                smartDx = -mappedBitmapRect.right + viewRect.right
            }
        } else {
            smartDx = (viewRect.width() - mappedBitmapRect.width()) / 2 - mappedBitmapRect.left
        }

        if (viewRect.height() < mappedBitmapRect.height()) {
            if (mappedBitmapRect.top > viewRect.top) {
                smartDy = -mappedBitmapRect.top + viewRect.top
            }
            if (mappedBitmapRect.bottom < viewRect.bottom) {
                smartDy = -mappedBitmapRect.bottom + viewRect.bottom
            }
        } else {
            smartDy = (viewRect.height() - mappedBitmapRect.height()) / 2 - mappedBitmapRect.top
        }

        drawMatrix.getValues(matrixValues)
        val scaleX = matrixValues[Matrix.MSCALE_X]
        // At the fitted minimum scale, within 0.01, the correction is applied at once. At any
        // other scale it is only applied through a posted runnable when animate is true, and the
        // runnable receives the pending offsets.
        if (scaleX > minScale - 0.01f && scaleX < minScale + 0.01f) {
            drawMatrix.postTranslate(smartDx, smartDy)
            invalidate()
        } else if (animate) {
            translateStep = 0
            // Cancels a settle that is still pending, so two runnables never shift the matrix at
            // the same time.
            removeCallbacks(settleRunnable)
            settleRunnable = NativeAdViewModel(this, smartDx, smartDy)
            post(settleRunnable)
        }
    }

    fun fitBitmapToView() {
        srcBitmap?.let { bitmap ->
            //bitmapRect
            bitmapRect.apply {
                left = 0f
                top = 0f
                right = bitmap.width.toFloat()
                bottom = bitmap.height.toFloat()
            }
            //scale
            val scale = min(
                viewRect.width() / bitmapRect.width(),
                viewRect.height() / bitmapRect.height()
            )

            minScale = scale
            maxScale = minScale * 5
            // The base brush width is a fifth of the bitmap's shorter side, in screen pixels: 1000
            // / 5 * 0.54 = 108. The blur radius for the same bitmap is 1000 / 80 * 0.54 * 0.3 ≈
            // 2.03.
            baseBrushWidth = min(
                bitmap.width.toFloat(),
                bitmap.height.toFloat()
            ) / 5f * scale
            val blurRadius = min(
                bitmap.width.toFloat(),
                bitmap.height.toFloat()
            ) / 80f * scale * 0.3f

            //translate image to view center
            val dx = (viewRect.width() - bitmapRect.width() * scale) / 2
            // With the numbers above, dx = 0 and dy = (1920 - 540) / 2 = 690, which centers the
            // image vertically.
            val dy = (viewRect.height() - bitmapRect.height() * scale) / 2

            //watch out sequencing
            drawMatrix.setScale(scale, scale)
            drawMatrix.postTranslate(dx, dy)
            initialMatrix.set(drawMatrix)
            drawMatrix.mapRect(mappedBitmapRect, bitmapRect)

            invalidate()

            // A blur radius of zero or less is not passed to BlurMaskFilter; the mask filter is
            // cleared instead.
            if (blurRadius > 0) brushPaint.maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
            else brushPaint.maskFilter = null
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.apply {
            //apply the draw matrix
            concat(drawMatrix)

            //clip the bitmap
            clipRect(bitmapRect)
            //draw the bitmap on canvas
            srcBitmap?.let {
                drawBitmap(
                    it,
                    0f,
                    0f,
                    bitmapPaint
                )
            }
            //save the layer
            saveLayer(bitmapRect, null, Canvas.ALL_SAVE_FLAG)
            //draw the mask on canvas
            result?.let { canvas.drawBitmap(it, 0f, 0f, bitmapPaint) }
            //draw the preview on canvas
            gestureHandler.drawDetector.path?.let {
                canvas.drawPath(it, previewPaint)
            }
            canvas.drawPaint(overlayPaint)
            //restore the layer
            restore()
        }
    }

    override fun onScale(detector: ScaleGestureDetector) {
        // A single event's factor is limited to the range 0.1 to 5 before it is applied around the
        // gesture focus point.
        val scaleFactor = max(.1f, min(detector.scaleFactor, 5f))
        lastScale = scaleFactor

        drawMatrix.postScale(scaleFactor, scaleFactor, detector.focusX, detector.focusY)

        drawMatrix.getValues(matrixValues)
        val scaleX = matrixValues[Matrix.MSCALE_X]
        val skewY = matrixValues[Matrix.MSKEW_Y]
        // The scale magnitude is taken from the scale and skew entries, which stays correct even
        // if the matrix carries rotation. Without rotation it equals scaleX.
        val currentScale = sqrt(
            skewY.toDouble() * skewY + scaleX * scaleX
        ).toFloat()

        // Overshoot is undone by a second postScale about the same focus. For example, a current
        // scale of 3.0 with maxScale 2.7 is scaled by 0.9.
        if (currentScale < minScale) {
            val deltaScale = minScale / currentScale
            drawMatrix.postScale(
                deltaScale,
                deltaScale,
                detector.focusX,
                detector.focusY
            )
        } else if (currentScale > maxScale) {
            val deltaScale = maxScale / currentScale
            drawMatrix.postScale(
                deltaScale,
                deltaScale,
                detector.focusX,
                detector.focusY
            )
        }
        /*watch this sequencing*/

        drawMatrix.invert(inverseMatrix)
        // Both paints are rescaled so the preview and the committed stroke keep the same on-screen
        // width after the zoom changes.
        previewPaint.strokeWidth = inverseMatrix.mapRadius(brushSize)
        brushPaint.strokeWidth = inverseMatrix.mapRadius(brushSize)

        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //viewRect
        viewRect.apply {
            left = 0f
            top = 0f
            right = w.toFloat()
            bottom = h.toFloat()
        }
        // The view size is known only at this point, so fitting and the initial brush size are
        // computed here.
        fitBitmapToView()
        // The initial brush size depends on baseBrushWidth, so it must run after fitBitmapToView.
        setBrushSize(initialBrushProgress / maxBrushProgress)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handler = gestureHandler
        val matrix = drawMatrix

        //zoom gesture
        val zoomDetector = handler.zoomDetector
        // The zoom detector sees every event and is given the motion type from before this event
        // was classified.
        zoomDetector.motionType = handler.motionType
        zoomDetector.scaleGestureDetector.onTouchEvent(ev)

        //move gesture
        val moveDetector = handler.moveDetector
        // The move and draw sections read the motion type before the final section updates it, so
        // a new classification only takes effect from the next event.
        val moveMotionType = handler.motionType
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                val x = ev.x
                val y = ev.y
                moveDetector.activePointerId = ev.getPointerId(0)
                moveDetector.lastX = x
                moveDetector.lastY = y
            }
            MotionEvent.ACTION_UP -> {
                moveDetector.listener.onMoveEnd()
                moveDetector.activePointerId = -1
            }
            MotionEvent.ACTION_MOVE -> {
                val ordinal = moveMotionType.ordinal
                // Panning happens only for motion-type ordinals 3 and 4, and uses the delta of the
                // tracked pointer since the last event.
                if (ordinal == 3 || ordinal == 4) {
                    val pointerIndex = ev.findPointerIndex(moveDetector.activePointerId)
                    val x = ev.getX(pointerIndex)
                    val y = ev.getY(pointerIndex)
                    moveDetector.listener.onMove(x - moveDetector.lastX, y - moveDetector.lastY)
                    moveDetector.lastX = x
                    moveDetector.lastY = y
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Takes the index of the pointer that lifted from the action bits. If it was the
                // tracked pointer, tracking switches to the other index, 0 or 1, and lastX and
                // lastY are reset so the pan does not jump.
                val pointerIndex = (ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK) shr
                        MotionEvent.ACTION_POINTER_INDEX_SHIFT
                if (ev.getPointerId(pointerIndex) == moveDetector.activePointerId) {
                    //the active pointer went up, continue with the other one
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    moveDetector.activePointerId = ev.getPointerId(newPointerIndex)
                    moveDetector.lastX = ev.getX(newPointerIndex)
                    moveDetector.lastY = ev.getY(newPointerIndex)
                }
            }
        }

        //draw gesture
        val drawDetector = handler.drawDetector
        val drawMotionType = handler.motionType
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                val x = ev.x
                val y = ev.y
                drawDetector.lastX = x
                drawDetector.lastY = y
                val points = floatArrayOf(x, y)
                // The touch is mapped into bitmap space, so the path can be drawn directly onto
                // result.
                matrix.invert(drawDetector.inverseMatrix)
                drawDetector.inverseMatrix.mapPoints(points)
                val path = SerializablePath()
                drawDetector.path = path
                path.moveTo(points[0], points[1])
            }
            MotionEvent.ACTION_UP -> {
                // A stroke is committed only when the motion type is ordinal 2 on lift. In every
                // case the preview path is then dropped.
                if (drawMotionType.ordinal == 2) {
                    drawDetector.path?.let { drawDetector.listener.onPathDrawn(it) }
                }
                drawDetector.path = null
            }
            MotionEvent.ACTION_MOVE -> {
                val ordinal = drawMotionType.ordinal
                if (ordinal != 3 && ordinal != 4) {
                    val x = ev.x
                    val y = ev.y
                    // The previous touch becomes the control point and the midpoint of the
                    // previous and current touches becomes the end point, which gives a smooth
                    // curve through the samples. Both points are mapped into bitmap space first.
                    val points = floatArrayOf(x, y, drawDetector.lastX, drawDetector.lastY)
                    matrix.invert(drawDetector.inverseMatrix)
                    drawDetector.inverseMatrix.mapPoints(points)
                    drawDetector.path?.quadTo(
                        points[2],
                        points[3],
                        (points[0] + points[2]) / 2f,
                        (points[1] + points[3]) / 2f
                    )
                    drawDetector.lastX = x
                    drawDetector.lastY = y
                } else {
                    // Once a pan or zoom ordinal is active, the preview path is dropped, so no
                    // stroke is committed on lift.
                    drawDetector.path = null
                }
            }
        }

        //motion type
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                handler.motionType = MotionType.WAITING
                handler.touchDownTime = System.currentTimeMillis()
                handler.touchDownX = ev.x
                handler.touchDownY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                handler.motionType = MotionType.NONE
                handler.view.invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                if (handler.motionType == MotionType.WAITING) {
                    val dx = ev.x - handler.touchDownX
                    val dy = ev.y - handler.touchDownY
                    val distance = sqrt(dx.pow(2) + dy.pow(2))
                    val elapsed = System.currentTimeMillis() - handler.touchDownTime
                    // A touch leaves the waiting state after moving more than 100 px or lasting
                    // more than 150 ms. It becomes ZOOM if more than one pointer is down,
                    // otherwise DRAW.
                    if (distance > 100f || elapsed > 150L) {
                        handler.motionType =
                            if (ev.pointerCount != 1) MotionType.ZOOM else MotionType.DRAW
                    }
                }
                if (handler.motionType == MotionType.DRAW) {
                    handler.view.invalidate()
                }
            }
        }
        // Every event is consumed, so this view always receives the rest of the gesture.
        return true
    }

    fun setBrushSize(percent: Float) {
        brushPercent = percent
        // brushSize is in screen pixels with a floor of 10. For example, 0.3 * 108 = 32.4.
        brushSize = max(10f, baseBrushWidth * percent)
        drawMatrix.invert(inverseMatrix)
        previewPaint.strokeWidth = inverseMatrix.mapRadius(brushSize)
        brushPaint.strokeWidth = inverseMatrix.mapRadius(brushSize)
    }

    fun setDrawingDataList(currentDrawingDataList: List<DrawingData>) {
        // The input is copied before the internal list is cleared, so passing the view's own list
        // does not empty it.
        val dataList = currentDrawingDataList.toList()
        drawingDataList.clear()
        drawingDataList.addAll(dataList)

        // Clears the whole result bitmap, draws the mask back in, and then replays every stored
        // stroke with its recorded width and brush type to rebuild the selection.
        brushPaint.xfermode = clearXfermode
        resultCanvas?.drawPaint(brushPaint)
        maskBitmap?.let {
            resultCanvas?.drawBitmap(it, 0f, 0f, bitmapPaint)
        }

        brushPaint.xfermode = null
        resultCanvas?.apply {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
            drawingDataList.forEach {
                brushPaint.strokeWidth = it.strokeWidth
                when (it.brushType.ordinal) {
                    0 -> brushPaint.xfermode = clearXfermode
                    1 -> brushPaint.xfermode = null
                }
                drawPath(it.path, brushPaint)
            }
            setLayerType(LAYER_TYPE_HARDWARE, null)
        }

        invalidate()
    }

    fun getBorderPath(): Path {
        borderPath.reset()

        // Each contour is read as a flat IntArray of x,y pairs in bitmap coordinates.
        for (contour in OpenCVLib.getContours(result)) {
            val points = contour as IntArray
            borderPath.moveTo(points[0].toFloat(), points[1].toFloat())
            // Starts at pair 1 because pair 0 was used by moveTo. The final lineTo closes the
            // outline back to the first point.
            for (i in 1 until points.size / 2) {
                borderPath.lineTo(
                    points[i * 2].toFloat(),
                    points[i * 2 + 1].toFloat()
                )
            }
            borderPath.lineTo(points[0].toFloat(), points[1].toFloat())
        }

        // The same Path instance is reset and returned on every call, so an earlier result is
        // overwritten.
        return borderPath
    }

    fun setMaskBitmap(mask: Bitmap?) {
        maskBitmap = mask
        srcBitmap?.let { bitmap ->
            result = Bitmap.createBitmap(
                bitmap.width,
                bitmap.height,
                Bitmap.Config.ALPHA_8
            )
            resultCanvas = Canvas(result!!)
            mask?.let { resultCanvas?.drawBitmap(it, 0f, 0f, bitmapPaint) }
            // The corner radius scales with image width. For example, a 2000 px wide bitmap gives
            // a 40 px rounding for both the preview and the committed strokes.
            previewPaint.pathEffect =
                CornerPathEffect(
                    bitmap.width / 50f
                )
            brushPaint.pathEffect =
                CornerPathEffect(
                    bitmap.width / 50f
                )
            invalidate()
        }
        invalidate()
    }

    fun setRedoDrawingDataList(redoDrawingDataList: List<DrawingData>) {
        // Copies the input first, for the same reason as in setDrawingDataList. Only the list is
        // replaced; result is not redrawn.
        val dataList = redoDrawingDataList.toList()
        this.redoDrawingDataList.clear()
        this.redoDrawingDataList.addAll(dataList)
        invalidate()
    }

    fun setSrcBitmap(bitmap: Bitmap?) {
        srcBitmap = bitmap
        // Refits using the current viewRect. Before the first layout, viewRect is still empty.
        fitBitmapToView()
        invalidate()
    }
}
