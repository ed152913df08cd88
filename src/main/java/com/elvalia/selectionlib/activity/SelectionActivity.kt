/*
 * Lets the user mark a region of an image and return it cropped. The image comes from an
 * image_path extra or the intent's data. A SelectionView edits a mask with shapes, freehand,
 * brush, eraser or a background segmentation result. brushMode is the shared state: it decides
 * which button is highlighted, which SelectionView mode setActiveButton applies, and whether the
 * size slider stores a brush or an eraser size. Segmentation restarts on every onResume and stores
 * its result in segmentedBitmap, which smart mode applies at once or later from onPostExecute.
 * Saving opens a reused crop dialog whose sliders and colour list drive squareView's blur, border
 * and colour, and CropDialogClickListener writes the final PNG.
 */
package com.elvalia.selectionlib.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvalia.adlib.AdBanner
import com.elvalia.adlib.AdUtil
import com.elvalia.adlib.ExitAdProvider
import com.elvalia.segmentation.SegmentationProcessor
import com.elvalia.selectionlib.customView.SelectionView
import com.elvalia.selectionlib.ui.crop.SquareView
import com.elvalia.selectionlib.helper.BRUSH_MODE
import com.elvalia.sticker_maker.R
import lib.selection.core.adapter.ColorAdapter
import lib.selection.core.task.InvalidateRunnable
import lib.selection.core.util.ImageUtils
import net.elvalia.analyticslib.EventData
import lib.common.android.util.app.AppUtils
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox
import net.elvalia.analyticslib.EventType

/**
 * One instance serves as the click listener for every tool button, the listener for all three
 * sliders, and the colour callback for the crop dialog's ColorAdapter.
 */
class SelectionActivity : AppCompatActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        ColorAdapter.OnColorSelectedListener {

    /**
     * Set when smart mode is chosen before a segmentation result exists. onPostExecute applies the
     * result only while this is true, and clears it once the result is applied.
     */
    private var isSmartPending: Boolean = false
    /**
     * Stays null when decoding fails; onResume starts segmentation only when it is non-null.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Null or recycled means no result is available yet. onPostExecute overwrites it on every run,
     * so a failed rerun also clears an earlier result.
     */
    private var segmentedBitmap: Bitmap? = null
    /**
     * Replaced by a new task on each onResume; onPause cancels the current one.
     */
    private var segmentationTask: SegmentationTask? = null

    /**
     * Tracks whether the size slider panel is slid up. toggleSeekBarPanel animates only when the
     * requested state differs from this flag.
     */
    private var isPanelShown: Boolean = false
    /**
     * Both animators are created on first use and then reused, so the target y they captured at
     * creation stays fixed.
     */
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null
    /**
     * Both are measured once by one-shot layout listeners in onCreate and are zero until that
     * first layout.
     */
    private var buttonsTopY: Float = 0f
    private var seekBarHeight: Int = 0

    private var sizeSeekBar: SeekBar? = null
    private var blurSeekBar: SeekBar? = null
    private var strokeSeekBar: SeekBar? = null

    /**
     * Built once in onCreate and reused; its own layout holds the blur and stroke sliders and the
     * colour list.
     */
    var cropDialog: Dialog? = null

    /**
     * The button whose background is currently highlighted; setActiveButton resets it to the
     * ripple background before choosing the next one.
     */
    private var activeLayout: View? = null
    private var brushMode: BRUSH_MODE? = null

    /**
     * Stays null until showCropDialog runs with a drawBitmap present. Until then, blur, stroke and
     * colour changes are dropped by the safe calls.
     */
    var squareView: SquareView? = null     // reference to crop dialog square view
    /**
     * The defaults of 50 are replaced from preferences in onCreate. Values are saved back under
     * the same keys in onStopTrackingTouch.
     */
    private var brushSize: Int = 50
    private var eraserSize: Int = 50


    /**
     * Never calls super, so back never closes the activity directly. It only reveals the exit
     * screen, and only while that screen is INVISIBLE; when it is VISIBLE or GONE, back does
     * nothing.
     */
    override fun onBackPressed() {
        val exitScreen = this.findViewById<View>(R.id.admob_native_exit_screen)

        if (exitScreen != null && exitScreen.visibility == View.INVISIBLE) {
            val admobExitScreenView = this.findViewById<View>(R.id.admob_native_exit_screen)
            if (admobExitScreenView != null) {
                admobExitScreenView.visibility = View.VISIBLE
                admobExitScreenView.bringToFront()

                val exitCancelButton = admobExitScreenView.findViewById<View>(R.id.exit_screen_cancel)
                // The cancel button gets the exit view with code 1, and the ok button gets the
                // activity with code 0.
                exitCancelButton?.setOnClickListener(ExitScreenClickListener(1, admobExitScreenView))

                val exitOkButton = admobExitScreenView.findViewById<View>(R.id.exit_screen_ok)
                exitOkButton?.setOnClickListener(ExitScreenClickListener(0, this))
            }
        }
    }

    /**
     * Dispatches by view id. The four shape branches post an analytics event, slide the size panel
     * down, and open or close the variant picker. They pass whether the same shape was already
     * selected, which is why brushMode is assigned only after showShapeItems. The SelectionView
     * mode itself changes only when a variant is picked in ShapeChoiceListener.
     */
    override fun onClick(view: View) {

        when (view.id) {
            R.id.rect_layout -> {

                val params = EventData()
                EventBox.post(Event(EventType.CUSTOM, "sqaure_select", params, null))

                toggleSeekBarPanel(false)
                showShapeItems(BRUSH_MODE.RECTANGLE, view, brushMode === BRUSH_MODE.RECTANGLE)
                brushMode = BRUSH_MODE.RECTANGLE
            }
            R.id.circle_layout -> {

                val params = EventData()
                EventBox.post(Event(EventType.CUSTOM, "circle_select", params, null))

                toggleSeekBarPanel(false)
                showShapeItems(BRUSH_MODE.CIRCLE, view, brushMode === BRUSH_MODE.CIRCLE)
                brushMode = BRUSH_MODE.CIRCLE
            }
            R.id.oval_layout -> {

                val params = EventData()
                EventBox.post(Event(EventType.CUSTOM, "ellipse_select", params, null))

                toggleSeekBarPanel(false)
                showShapeItems(BRUSH_MODE.OVAL, view, brushMode === BRUSH_MODE.OVAL)
                brushMode = BRUSH_MODE.OVAL
            }
            R.id.freehand_layout -> {

                val params = EventData()
                EventBox.post(Event(EventType.CUSTOM, "freehand_select", params, null))

                toggleSeekBarPanel(false)
                showShapeItems(BRUSH_MODE.FREEHAND, view, brushMode === BRUSH_MODE.FREEHAND)
                brushMode = BRUSH_MODE.FREEHAND
            }
            // Copying the drawn bitmap and loading contours first makes cropBitmap see the latest
            // strokes.
            R.id.menu_save -> {

                val params = EventData()
                EventBox.post(Event(EventType.CUSTOM, "crop_clicked", params, null))

                findViewById<SelectionView>(R.id.selectionView)?.copyDrawBitmap()
                findViewById<SelectionView>(R.id.selectionView)?.loadContours()
                val crop = findViewById<SelectionView>(R.id.selectionView).cropBitmap(squareView?.borderPaint)

                // A freshly created bitmap of the same size and config has every pixel zero, so
                // equality means nothing was selected. For example, a 0×0-selection crop of a
                // 800×600 image compares equal to a blank 800×600 bitmap.
                if (crop != null && crop.sameAs(Bitmap.createBitmap(crop.width, crop.height, crop.config))) {
                    val builder = AlertDialog.Builder(this)
                    val alertDialog = builder.create()
                    alertDialog.setTitle(getString(R.string.continue_message))
                    alertDialog.setMessage(getString(R.string.select_whole_image))
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.continue_)) { _, _ ->

                        val params = EventData()
                        EventBox.post(Event(EventType.CUSTOM, "empty_select", params, null))

                        // Filling the mask white selects the whole image before the dialog
                        // previews it.
                        findViewById<SelectionView>(R.id.selectionView).maskCanvas?.drawColor(Color.WHITE)
                        showCropDialog()
                        // Blur is reset after the dialog is shown, so the new preview starts
                        // unblurred. onProgressChanged fires only when the value actually changes.
                        blurSeekBar!!.progress = 0
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                            DismissClickListener)
                    alertDialog.show()
                } else {
                    showCropDialog()
                    blurSeekBar!!.progress = 0
                }
            }
            // The brush and eraser share sizeSeekBar, so the slider is first set back to this
            // tool's own saved size.
            R.id.brush_layout -> {

                val params = EventData()
                EventBox.post(Event(EventType.CUSTOM, "brush_select", params, null))

                if (findViewById<View>(R.id.selection_items).visibility == View.VISIBLE) {
                    findViewById<View>(R.id.selection_items).visibility = View.GONE
                }
                sizeSeekBar!!.progress = brushSize
                findViewById<SelectionView>(R.id.selectionView).setBrushSize(brushSize)

                // the panel stays open when switching over from the eraser
                val previousMode = brushMode
                brushMode = BRUSH_MODE.BRUSH
                // brushMode is already BRUSH here, so setActiveButton switches the view mode and
                // highlights this button; the 0 argument is unused in that branch.
                setActiveButton(0)
                findViewById<SelectionView>(R.id.selectionView).showBrushCircle = true
                findViewById<SelectionView>(R.id.selectionView).invalidate()

                val handler = Handler()
                // InvalidateRunnable is posted for the view 500 ms after the immediate redraw that
                // showed the brush circle.
                handler.postDelayed(InvalidateRunnable(findViewById<SelectionView>(R.id.selectionView)), 500)
                // Example: with the panel hidden and FREEHAND active, a tap shows the panel. A
                // second tap, now coming from BRUSH, hides it. Coming from the eraser with the
                // panel shown, it stays shown.
                if (previousMode == BRUSH_MODE.ERASER) {
                    toggleSeekBarPanel(true)
                } else {
                    toggleSeekBarPanel(!isPanelShown)
                }
            }
            R.id.eraser_layout -> {

                val params = EventData()
                EventBox.post(Event(EventType.CUSTOM, "erase_select", params, null))

                // Mirrors the brush branch with the eraser size and key, except that the shape
                // picker's visibility is not changed.
                sizeSeekBar!!.progress = eraserSize
                findViewById<SelectionView>(R.id.selectionView).setEraserSize(eraserSize)

                // the panel stays open when switching over from the brush
                val previousMode = brushMode
                brushMode = BRUSH_MODE.ERASER
                setActiveButton(0)
                findViewById<SelectionView>(R.id.selectionView).showBrushCircle = true
                findViewById<SelectionView>(R.id.selectionView).invalidate()

                val handler = Handler()
                handler.postDelayed(InvalidateRunnable(findViewById<SelectionView>(R.id.selectionView)), 500)
                if (previousMode == BRUSH_MODE.BRUSH) {
                    toggleSeekBarPanel(true)
                } else {
                    toggleSeekBarPanel(!isPanelShown)
                }
            }
            R.id.smart_layout -> {

                val params = EventData()
                EventBox.post(Event(EventType.CUSTOM, "smart_select", params, null))

                brushMode = BRUSH_MODE.SMART
                // With no usable segmentation result and a segmentation still to finish, the
                // request is marked pending. The progress overlay is shown and the window stops
                // taking touches until onPostExecute clears the flag. With a fragment on the back
                // stack, no overlay or touch block is applied, but the request still stays pending.
                if (segmentedBitmap == null || segmentedBitmap?.isRecycled!!) {
                    // With no task, or with a finished task that produced nothing, smart mode is
                    // selected but nothing is applied and nothing is marked pending.
                    if (segmentationTask == null || segmentationTask!!.status == AsyncTask.Status.FINISHED) return
                    isSmartPending = true
                    if (supportFragmentManager.backStackEntryCount == 0) {
                        val progressLayout = findViewById<RelativeLayout>(R.id.progress_layout)
                        progressLayout.visibility = View.VISIBLE

                        window?.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                    }
                } else {
                    // A result that is already available is handed to the view straight away.
                    findViewById<SelectionView>(R.id.selectionView)?.setSegmentedBitmap(segmentedBitmap!!)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selection)

        AdUtil.initFacebook(this)

        // The banner is added only for users who are not pro.
        if (!AppUtils.isProUser(this)) {
            AdBanner(this, R.id.banner_layout)
        }

        brushMode = BRUSH_MODE.FREEHAND

        // These keys are the same ones onStopTrackingTouch writes, so sizes persist across
        // launches.
        eraserSize = AppUtils.getPreferences(this).getInt("selection_lib_eraser_progress_key", 50)
        brushSize = AppUtils.getPreferences(this).getInt("selection_lib_brush_progress_key", 50)

        findViewById<SelectionView>(R.id.selectionView).setEraserSize(eraserSize)
        findViewById<SelectionView>(R.id.selectionView).setBrushSize(brushSize)

        findViewById<SelectionView>(R.id.selectionView).setMode(brushMode!!)
        // Across this file, shape mode code 1 goes with a mode's single icon, 3 with its remove
        // icon and 2 with its add icon.
        findViewById<SelectionView>(R.id.selectionView).setShapeMode(2, brushMode!!) // default add

        // A path extra takes precedence. The intent's data URI is resolved only when the extra is
        // absent.
        if (intent.getStringExtra("image_path") != null) {

            sourceBitmap = ImageUtils.decodeSampledBitmap(intent.getStringExtra("image_path"), 1000)

            // A failed decode only shows a toast; the activity stays open with no image set.
            if (sourceBitmap == null || sourceBitmap?.width == 0 || sourceBitmap?.height == 0) {
                Toast.makeText(this, R.string.crop_image_load_error_message, Toast.LENGTH_SHORT).show()
            } else {
                findViewById<SelectionView>(R.id.selectionView).setImageBitmap(sourceBitmap!!)
            }
        } else if (intent.data != null) {
            val uri = intent.getData()

            uri!!.getAuthority()
            uri.getFragment()
            uri.getPort()
            uri.getQuery()
            uri.getScheme()
            uri.getHost()
            uri.getPathSegments().toString()

            // Resolves a filesystem path for decodeSampledBitmap. Document URIs are checked first
            // by provider authority, then content URIs by authority, then file URIs. When nothing
            // matches, path stays null and is passed on unchanged.
            var path: String? = null
            // DocumentProvider
            if (DocumentsContract.isDocumentUri(this, uri)) {
                if ("com.ianhanniballake.localstorage.documents" == uri.authority) {
                    // LocalStorageProvider
                    path = DocumentsContract.getDocumentId(uri)
                } else if ("com.android.externalstorage.documents" == uri.authority) {
                    // Example: the id "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
                    // which gives the external storage directory plus "/DCIM/a.jpg". A volume
                    // other than primary leaves path null.
                    val split = DocumentsContract.getDocumentId(uri).split(":".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    val id = DocumentsContract.getDocumentId(uri)
                    // Newer systems give ids like "raw:/storage/.../a.png", which hold the path, or
                    // "msf:42", which only the document itself resolves.
                    path = if (id.startsWith("raw:")) id.substring(4) else ImageUtils.getDataColumn(this, id.toLongOrNull()?.let { ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), it) } ?: uri, null,
                            null)
                } else if ("com.android.providers.media.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // Example: "image:42" yields type "image" and the images content URI, queried
                    // with _id=? and "42". Types other than image, video or audio leave contentUri
                    // null.
                    val split = docId.split(":".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    val type = split[0]

                    var contentUri: Uri? = null
                    if ("image" == type) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])

                    path = ImageUtils.getDataColumn(this, contentUri, selection, selectionArgs)
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                if (uri.authority?.toLowerCase() == "com.google.android.apps.photos.content") {
                    // For this authority, the last path segment itself is used as the path.
                    path = uri.lastPathSegment
                } else if (uri.authority?.toLowerCase() == "com.google.android.apps.photos.contentprovider") {
                    path = ImageUtils.getGalleryPath(this, uri)

                } else if (!TextUtils.isEmpty(uri.authority) && (uri.authority!!.startsWith("com.android.gallery3d") ||
                                uri.authority!!.startsWith("com.google.android.gallery3d"))) {
                    path = ImageUtils.getGalleryPath(this, uri)

                } else {
                    path = ImageUtils.getDataColumn(this, uri, null, null)
                }
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                path = uri.path
            }

            sourceBitmap = ImageUtils.decodeSampledBitmap(path, 1000)

            if (sourceBitmap == null || sourceBitmap!!.width == 0 || sourceBitmap!!.height == 0) {
                Toast.makeText(this, R.string.crop_image_load_error_message, Toast.LENGTH_SHORT).show()
            } else {
                findViewById<SelectionView>(R.id.selectionView)?.setImageBitmap(sourceBitmap!!)
            }
        }

        // The slider starts at the brush size, even though the initial mode is FREEHAND.
        sizeSeekBar = findViewById<SeekBar>(R.id.seekBarSize)
        sizeSeekBar?.setOnSeekBarChangeListener(this)
        sizeSeekBar?.progress = brushSize

        cropDialog = Dialog(this, R.style.CropDialogStyle)
        cropDialog!!.setContentView(R.layout.dialog_crop)
        blurSeekBar = cropDialog!!.findViewById<SeekBar>(R.id.seekBarBlur)
        // Blur and stroke both range from 0 to 20.
        blurSeekBar?.max = 20
        blurSeekBar?.setOnSeekBarChangeListener(this)

        strokeSeekBar = cropDialog!!.findViewById<SeekBar>(R.id.seekBarStroke)
        strokeSeekBar?.max = 20
        strokeSeekBar?.setOnSeekBarChangeListener(this)
        // The listener is already attached, so this fires onProgressChanged. squareView is still
        // null at that point, so only the slider value is set.
        strokeSeekBar?.progress = 10

        val colorRecyclerView = cropDialog?.findViewById<RecyclerView>(R.id.colorRecyclerView)
        if (colorRecyclerView != null) {
            colorRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            // The adapter starts at black and reports taps through onColorSelected.
            colorRecyclerView.adapter = ColorAdapter(this, Color.BLACK)
        }

        // Each layout listener removes itself after the first pass, so buttonsTopY and
        // seekBarHeight hold the first-layout values.
        findViewById<LinearLayout>(R.id.ll_buttons)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                buttonsTopY = findViewById<LinearLayout>(R.id.ll_buttons)?.y ?: 0f
                findViewById<LinearLayout>(R.id.ll_buttons)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        findViewById<LinearLayout>(R.id.ll_seekbar)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                seekBarHeight = findViewById<LinearLayout>(R.id.ll_seekbar)?.measuredHeight ?: 0
                findViewById<LinearLayout>(R.id.ll_seekbar)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        findViewById<LinearLayout>(R.id.rect_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.circle_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.oval_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.brush_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.eraser_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.freehand_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.smart_layout)?.setOnClickListener(this)

        // Shape modes start with their add icon, matching setShapeMode code 2 above; other modes
        // pass 0.
        setActiveButton(if (brushMode!!.hasShapeImages) brushMode!!.addShapeId else 0)

        findViewById<ImageView>(R.id.menu_save).setOnClickListener(this)
        // The cancel button follows the same path as back, so it shows the exit screen rather than
        // closing.
        findViewById<ImageView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mask and overlay are recycled only when the image bitmap is still live.
        if (findViewById<SelectionView>(R.id.selectionView).imageBitmap != null && !findViewById<SelectionView>(R.id.selectionView).imageBitmap!!.isRecycled) {
            if (!findViewById<SelectionView>(R.id.selectionView).imageBitmap!!.isRecycled) {
                findViewById<SelectionView>(R.id.selectionView).imageBitmap!!.recycle()
            }
            if (!findViewById<SelectionView>(R.id.selectionView).maskBitmap!!.isRecycled) {
                findViewById<SelectionView>(R.id.selectionView).maskBitmap!!.recycle()
            }
            if (!findViewById<SelectionView>(R.id.selectionView).overlayBitmap!!.isRecycled) {
                findViewById<SelectionView>(R.id.selectionView).overlayBitmap!!.recycle()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // cancel(false) does not interrupt doInBackground, but a cancelled AsyncTask skips
        // onPostExecute. The next onResume starts a fresh task whose onPostExecute clears the
        // overlay and any pending smart request.
        if (segmentationTask != null && !segmentationTask?.isCancelled!!) {
            segmentationTask!!.cancel(false)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.seekBarSize -> {
                // The preview radius is the progress plus 10; a progress of 50 draws a radius of
                // 60.
                findViewById<SelectionView>(R.id.selectionView).setSeekBarCircleRadius(seekBar.progress + 10)
                findViewById<View>(R.id.selectionView).invalidate()
            }
            R.id.seekBarBlur -> {
                findViewById<SelectionView>(R.id.selectionView)?.applyBlur(seekBar.progress)
                squareView?.setBlurLevel(seekBar.progress)
            }
            R.id.seekBarStroke -> {
                squareView?.setBorderStroke(seekBar.progress)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ExitAdProvider.textColor = Color.BLACK
        ExitAdProvider.refreshAd(this@SelectionActivity)
        // Segmentation runs again on every resume, even when a result from an earlier run exists.
        if (sourceBitmap != null) {
            segmentationTask = SegmentationTask(this, sourceBitmap!!)
            segmentationTask?.execute()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        when (seekBar.id) {
            R.id.seekBarSize -> {
                findViewById<SelectionView>(R.id.selectionView)?.setSeekBarCircleRadius(
                        seekBar.progress + 10)
                findViewById<View>(R.id.selectionView)?.invalidate()
                // Marks the slider drag as in progress for SelectionView until onStopTrackingTouch
                // clears it.
                findViewById<SelectionView>(R.id.selectionView)?.setSeekBarInProgress(true)
            }
            R.id.seekBarBlur -> {
                findViewById<SelectionView>(R.id.selectionView)?.applyBlur(seekBar.progress)
                squareView?.setBlurLevel(seekBar.progress)
            }
            R.id.seekBarStroke -> {
                squareView?.setBorderStroke(seekBar.progress)
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

        if (seekBar.id == R.id.seekBarSize) {

            findViewById<SelectionView>(R.id.selectionView).setSeekBarInProgress(false)
            findViewById<View>(R.id.selectionView).invalidate()

            // The size is stored only in brush or eraser mode. In other modes the dragged value is
            // kept by the slider only and is not saved.
            when (brushMode) {
                BRUSH_MODE.BRUSH -> {
                    brushSize = seekBar.progress
                    val editor = AppUtils.getPreferences(this).edit()
                    editor.putInt("selection_lib_brush_progress_key", brushSize)
                    editor.apply()
                    findViewById<SelectionView>(R.id.selectionView).setBrushSize(brushSize)
                    sizeSeekBar!!.progress = brushSize
                }
                BRUSH_MODE.ERASER -> {
                    eraserSize = seekBar.progress
                    val editor = AppUtils.getPreferences(this).edit()
                    editor.putInt("selection_lib_eraser_progress_key", eraserSize)
                    editor.apply()
                    findViewById<SelectionView>(R.id.selectionView).setEraserSize(eraserSize)
                    sizeSeekBar!!.progress = eraserSize
                }
                else -> {
                }
            }
        } else if (seekBar.id == R.id.seekBarBlur) {
            findViewById<SelectionView>(R.id.selectionView)?.applyBlur(seekBar.progress)
            squareView?.setBlurLevel(seekBar.progress)
        } else if (seekBar.id == R.id.seekBarStroke) {
            squareView?.setBorderStroke(seekBar.progress)
        }
    }

    override fun onColorSelected(selectedColor: Int) {
        // Dropped while squareView is null, that is, before the crop dialog has first been set up.
        squareView?.setBorderColor(selectedColor)
    }

    /**
     * imageResource is shown as the button icon only for the four shape modes; brush and eraser
     * ignore it. SMART highlights its button without changing the view mode. Brush and eraser skip
     * dimOtherButtons, so dimming applied while the panel opened stays in place.
     */
    fun setActiveButton(imageResource: Int) {
        activeLayout?.setBackgroundResource(R.drawable.gray_ripple_bg)
        if (brushMode != null) {
            when (brushMode) {
                BRUSH_MODE.BRUSH -> {
                    findViewById<SelectionView>(R.id.selectionView).setMode(BRUSH_MODE.BRUSH)
                    activeLayout = findViewById<LinearLayout>(R.id.brush_layout)
                }
                BRUSH_MODE.ERASER -> {
                    findViewById<SelectionView>(R.id.selectionView).setMode(BRUSH_MODE.ERASER)
                    activeLayout = findViewById<LinearLayout>(R.id.eraser_layout)
                }
                BRUSH_MODE.RECTANGLE -> {
                    findViewById<SelectionView>(R.id.selectionView).setMode(BRUSH_MODE.RECTANGLE)
                    findViewById<ImageButton>(R.id.rect).setImageResource(imageResource)
                    activeLayout = findViewById<LinearLayout>(R.id.rect_layout)
                    dimOtherButtons(null)
                }
                BRUSH_MODE.CIRCLE -> {
                    findViewById<SelectionView>(R.id.selectionView).setMode(BRUSH_MODE.CIRCLE)
                    findViewById<ImageButton>(R.id.circle).setImageResource(imageResource)
                    activeLayout = findViewById<LinearLayout>(R.id.circle_layout)
                    dimOtherButtons(null)
                }
                BRUSH_MODE.OVAL -> {
                    findViewById<SelectionView>(R.id.selectionView).setMode(BRUSH_MODE.OVAL)
                    findViewById<ImageButton>(R.id.oval).setImageResource(imageResource)
                    activeLayout = findViewById<LinearLayout>(R.id.oval_layout)
                    dimOtherButtons(null)
                }
                BRUSH_MODE.FREEHAND -> {
                    findViewById<SelectionView>(R.id.selectionView).setMode(BRUSH_MODE.FREEHAND)
                    findViewById<ImageButton>(R.id.freehand).setImageResource(imageResource)
                    activeLayout = findViewById<LinearLayout>(R.id.freehand_layout)
                    dimOtherButtons(null)
                }
                BRUSH_MODE.SMART -> {
                    activeLayout = findViewById<LinearLayout>(R.id.smart_layout)
                    dimOtherButtons(null)
                }
                else -> dimOtherButtons(null)
            }
        } else {
            dimOtherButtons(null)
        }
        if (activeLayout != null) {
            // The new active button gets a solid colour, replacing the ripple background restored
            // on the previous one.
            activeLayout?.setBackgroundColor(resources.getColor(R.color.button_active))
        }
    }

    /**
     * Null restores full opacity on all seven tool buttons. A view dims all of them to 0.4 and
     * then brings that one back to 1.0.
     */
    private fun dimOtherButtons(active: View?) {
        if (active == null) {
            findViewById<LinearLayout>(R.id.rect_layout)?.alpha = 1.0f
            findViewById<LinearLayout>(R.id.circle_layout)?.alpha = 1.0f
            findViewById<LinearLayout>(R.id.oval_layout)?.alpha = 1.0f
            findViewById<LinearLayout>(R.id.brush_layout)?.alpha = 1.0f
            findViewById<LinearLayout>(R.id.eraser_layout)?.alpha = 1.0f
            findViewById<LinearLayout>(R.id.freehand_layout)?.alpha = 1.0f
            findViewById<LinearLayout>(R.id.smart_layout)?.alpha = 1.0f
        } else {
            findViewById<LinearLayout>(R.id.rect_layout)?.alpha = 0.4f
            findViewById<LinearLayout>(R.id.circle_layout)?.alpha = 0.4f
            findViewById<LinearLayout>(R.id.oval_layout)?.alpha = 0.4f
            findViewById<LinearLayout>(R.id.brush_layout)?.alpha = 0.4f
            findViewById<LinearLayout>(R.id.eraser_layout)?.alpha = 0.4f
            findViewById<LinearLayout>(R.id.freehand_layout)?.alpha = 0.4f
            findViewById<LinearLayout>(R.id.smart_layout)?.alpha = 0.4f
            active.alpha = 1.0f
        }
    }

    /**
     * Acts as a toggle. Tapping the already selected shape while its picker is open closes the
     * picker and undims the buttons. Otherwise the picker opens, filled with this mode's single,
     * remove and add icons, with listeners 0, 1 and 2.
     */
    private fun showShapeItems(mode: BRUSH_MODE, view: View, active: Boolean) {
        if (active && findViewById<View>(R.id.selection_items).visibility == View.VISIBLE) {
            findViewById<View>(R.id.selection_items).visibility = View.GONE
            dimOtherButtons(null)
            return
        }

        dimOtherButtons(view)

        findViewById<View>(R.id.selection_items).visibility = View.VISIBLE
        val iv1 = findViewById<View>(R.id.selection_items).findViewById<ImageView>(R.id.iv1)
        val iv2 = findViewById<View>(R.id.selection_items).findViewById<ImageView>(R.id.iv2)
        val iv3 = findViewById<View>(R.id.selection_items).findViewById<ImageView>(R.id.iv3)

        iv1.setImageResource(mode.singleShapeId)
        iv2.setImageResource(mode.removeShapeId)
        iv3.setImageResource(mode.addShapeId)

        iv1.setOnClickListener(ShapeChoiceListener(0, this, mode))
        iv2.setOnClickListener(ShapeChoiceListener(1, this, mode))
        iv3.setOnClickListener(ShapeChoiceListener(2, this, mode))
    }

    /**
     * The button listeners are attached again on each call; CropDialogClickListener holds no
     * state, so this is harmless. The key listener returns true for every key, which keeps the
     * dialog open, and routes back to cancelCrop.
     */
    internal fun showCropDialog() {
        cropDialog!!.findViewById<View>(R.id.btn_cancel_cropdialog).setOnClickListener(CropDialogClickListener(0, this))
        cropDialog!!.findViewById<View>(R.id.btn_save_cropdialog).setOnClickListener(CropDialogClickListener(1, this))
        cropDialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelCrop(this@SelectionActivity)
            }
            true
        })
        // The first call with a drawn bitmap binds squareView and applies the current blur and
        // stroke. Later calls only refresh its images and call update. Without a drawBitmap, the
        // dialog opens with whatever squareView last showed.
        if (squareView == null) {

            if (findViewById<SelectionView>(R.id.selectionView)?.drawBitmap != null) {
                findViewById<SelectionView>(R.id.selectionView).copyDrawBitmap()
                findViewById<SelectionView>(R.id.selectionView).loadContours()

                squareView = cropDialog?.findViewById<SquareView>(R.id.croppedImage)

                findViewById<SelectionView>(R.id.selectionView)?.applyBlur(blurSeekBar?.progress ?: 0)
                squareView?.setBlurLevel(blurSeekBar?.progress ?: 0)
                squareView?.setBorderStroke(strokeSeekBar?.progress ?: 0)
                squareView?.setImages(findViewById<SelectionView>(R.id.selectionView).drawBitmap, findViewById<SelectionView>(R.id.selectionView).originalBitmap,
                        findViewById<SelectionView>(R.id.selectionView).borderPath)
            }
        } else {

            if (findViewById<SelectionView>(R.id.selectionView)?.drawBitmap != null) {
                findViewById<SelectionView>(R.id.selectionView).copyDrawBitmap()
                findViewById<SelectionView>(R.id.selectionView).loadContours()
                squareView?.setImages(findViewById<SelectionView>(R.id.selectionView).drawBitmap, findViewById<SelectionView>(R.id.selectionView).originalBitmap,
                        findViewById<SelectionView>(R.id.selectionView).borderPath)
                squareView?.update()
            }
        }
        cropDialog?.show()
    }

    /**
     * Acts only on a change of state. Showing dims the other buttons and slides ll_seekbar to just
     * above the buttons, for example buttonsTopY 1600 and seekBarHeight 120 give y 1480. Hiding
     * undims the buttons and returns the panel to buttonsTopY; both moves take 100 ms.
     */
    @SuppressLint("ObjectAnimatorBinding")
    internal fun toggleSeekBarPanel(shouldBeShown: Boolean) {
        if (!isPanelShown && shouldBeShown) {
            dimOtherButtons(activeLayout)
            isPanelShown = true
            showAnimator = if (showAnimator == null) ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_seekbar), "y", buttonsTopY - seekBarHeight) else showAnimator
            showAnimator?.setDuration(100)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(showAnimator)
            animatorSet.start()
        } else if (isPanelShown && !shouldBeShown) {
            dimOtherButtons(null)
            isPanelShown = false
            hideAnimator = if (hideAnimator == null) ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_seekbar), "y", buttonsTopY) else hideAnimator
            hideAnimator?.setDuration(100)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(hideAnimator)
            animatorSet.start()
        }
    }

    /**
     * process() runs off the main thread. Any Throwable is logged and yields null. onPostExecute
     * hides the overlay and restores touches whether or not a result came back.
     */
    inner class SegmentationTask(private val context: Context, private var bitmap: Bitmap) :
            AsyncTask<Any, Any, Any>() {

        /**
         * A new SegmentationProcessor is built for each run. A bitmap that was recycled before the
         * run starts yields null without processing.
         */
        override fun doInBackground(vararg params: Any): Any? {
            try {
                val segmentation = SegmentationProcessor(context)
                if (!bitmap.isRecycled) {
                    return segmentation.process(bitmap)
                }
            } catch (e: Throwable) {
                Log.e("e", e.toString())
            }
            return null
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            val progressLayout = findViewById<View>(R.id.progress_layout) as RelativeLayout
            progressLayout.visibility = View.GONE
            // A null result, whether from an error or a recycled bitmap, makes segmentedBitmap
            // null.
            val segmentationResult = result as SegmentationProcessor.SegmentationResult?
            segmentedBitmap = segmentationResult?.bitmap
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            // A pending request stays pending when this run produced nothing.
            if (isSmartPending && segmentedBitmap != null) {
                findViewById<SelectionView>(R.id.selectionView)?.setSegmentedBitmap(segmentedBitmap!!)
                isSmartPending = false
            }
        }
    }

    companion object {

        /**
         * Replaces the mask with a new copy of copyBitmap and builds a new canvas over it using
         * the view's inverseMatrix. The canvas must be rebuilt because the old one still draws
         * into the replaced bitmap. The dialog is dismissed even when there is no mask or no
         * snapshot.
         */
        internal fun cancelCrop(activity: SelectionActivity) {
            val selectionView = activity.findViewById<SelectionView>(R.id.selectionView)!!

            if (selectionView.maskBitmap != null) {
                val snapshot = selectionView.copyBitmap
                if (snapshot != null) {
                    selectionView.maskBitmap = Bitmap.createBitmap(snapshot)

                    selectionView.maskCanvas = Canvas(selectionView.maskBitmap!!)

                    selectionView.maskCanvas?.matrix = selectionView.inverseMatrix

                    selectionView.invalidate()
                }
            }
            activity.cropDialog!!.dismiss()
        }
    }

}
