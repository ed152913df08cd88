/*
 * Runs an image selection editor: it reads a list of menu modes and an image path or URI from its
 * launching Intent, loads the bitmap into the binding's selectionView, and wires each mode button
 * to a companion handler. Each handler sets brushMode, and setActiveMode passes that mode to the
 * view and highlights the button. Brush and eraser sizes come from preferences and are written
 * back when the shared size seek bar stops tracking. Crop opens a reusable dialog whose SquareView
 * receives the selection view's bitmaps and border path, while blur, stroke and colour controls
 * report back through this activity's listener callbacks. Segmentation is requested from
 * SelectionViewModel on resume and cancelled on pause.
 */
package com.elvalia.selectionlib.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvalia.adlib.AdBanner
import com.elvalia.adlib.AdNativeDialog
import com.elvalia.commonlib.util.BitmapLoader
import com.elvalia.commonlib.util.PathResolver
import com.elvalia.dialogslib.basic.BasicActionDialogConfig
import com.elvalia.dialogslib.nativeadbasic.BasicNativeAdActionBottomDialogFragment
import com.elvalia.nativeadlib.viewmodel.NativeAdViewModel
import com.elvalia.selectionlib.R
import com.elvalia.selectionlib.data.brush.BrushMode
import com.elvalia.selectionlib.databinding.ActivitySelectionBinding
import com.elvalia.selectionlib.ui.color.ColorAdapter
import com.elvalia.selectionlib.ui.crop.SquareView
import com.elvalia.selectionlib.util.PreferenceUtils

import java.util.ArrayList

import net.elvalia.analyticslib.Analytics
import net.elvalia.analyticslib.AnalyticsEvent
import net.elvalia.analyticslib.EventData
import net.elvalia.analyticslib.EventType

import o.e.b.b.h.a.sy2

/**
 * Serves as the listener for all three seek bars and for the crop dialog's colour list, so the
 * seek bar callbacks at the end branch on seekBar.id.
 */
class SelectionActivity : AppCompatActivity(), SeekBar.OnSeekBarChangeListener,
    ColorAdapter.ColorSelectionListener {

    /**
     * The handlers take the activity as a parameter and reach its private members, which a
     * companion object may do inside its containing class.
     */
    companion object {

        /**
         * The extra keys must match the ones onCreate reads. Either image argument may be null;
         * onCreate uses the path when it is present and falls back to the URI only when the path
         * is null.
         */
        @JvmStatic
        fun createIntent(
            activity: AppCompatActivity,
            menuSelections: ArrayList<BrushMode>,
            imagePath: String?,
            imageUri: Uri?
        ): Intent {
            val intent = Intent(activity, SelectionActivity::class.java)
            intent.putParcelableArrayListExtra("menu_selection", menuSelections)
            intent.putExtra("image_path", imagePath)
            intent.putExtra("image_uri", imageUri)

            return intent
        }

        private fun onBrushSelect(activity: SelectionActivity) {

            Analytics.log(AnalyticsEvent(EventType.CUSTOM, "brush_select", EventData(), null))

            // Closes the circle sub-option row if it is open, so it does not stay on screen over
            // the brush size panel.
            if (activity.binding.selectionItems.visibility == View.VISIBLE) {
                activity.binding.selectionItems.visibility = View.GONE
            }
            // Brush and eraser share one size seek bar, so its progress is reset to this mode's
            // own stored value before the panel is shown.
            activity.binding.seekBarSize.progress = activity.brushSize
            activity.binding.selectionView.setBrushSize(activity.brushSize)

            //Mode Brush
            val previousMode = activity.brushMode
            activity.brushMode = BrushMode.BRUSH
            activity.setActiveMode()

            activity.binding.selectionView.showSeekBarCircle()
            // Coming from the eraser keeps the size panel shown; otherwise each tap toggles it:
            // shown if hidden, hidden if shown.
            if (previousMode === BrushMode.ERASER) {
                activity.animateSeekBarPanel(true)
            } else {
                activity.animateSeekBarPanel(!activity.isSeekBarPanelShown)
            }
        }

        private fun onEraseSelect(activity: SelectionActivity) {

            Analytics.log(AnalyticsEvent(EventType.CUSTOM, "erase_select", EventData(), null))

            // Loads the eraser's own value into the shared size bar, for the same reason as in
            // onBrushSelect.
            activity.binding.seekBarSize.progress = activity.eraserSize
            activity.binding.selectionView.setEraserSize(activity.eraserSize)

            //Mode Eraser
            val previousMode = activity.brushMode
            activity.brushMode = BrushMode.ERASER
            activity.setActiveMode()

            activity.binding.selectionView.showSeekBarCircle()
            // Coming from the brush keeps the size panel shown; otherwise each tap toggles it, as
            // with the brush.
            if (previousMode === BrushMode.BRUSH) {
                activity.animateSeekBarPanel(true)
            } else {
                activity.animateSeekBarPanel(!activity.isSeekBarPanelShown)
            }
        }

        /**
         * Square, ellipse and freehand share one pattern: close the size panel, select shape
         * variant 2 and show the mode's addShapeId icon.
         */
        private fun onSquareSelect(activity: SelectionActivity) {
            Analytics.log(AnalyticsEvent(EventType.CUSTOM, "square_select", EventData(), null))
            activity.animateSeekBarPanel(false)

            activity.brushMode = BrushMode.SQUARE
            // Variant 2 is the index that the circle row's add button also passes, so these three
            // handlers always start their mode in the add variant.
            activity.setShapeMode(2, activity.brushMode)
            activity.setActiveMode(activity.brushMode.addShapeId)
        }

        private fun onEllipseSelect(activity: SelectionActivity) {
            Analytics.log(AnalyticsEvent(EventType.CUSTOM, "ellipse_select", EventData(), null))

            activity.animateSeekBarPanel(false)

            activity.brushMode = BrushMode.OVAL
            activity.setShapeMode(2, activity.brushMode)
            activity.setActiveMode(activity.brushMode.addShapeId)
        }

        private fun onFreehandSelect(activity: SelectionActivity) {
            Analytics.log(AnalyticsEvent(EventType.CUSTOM, "freehand_select", EventData(), null))
            activity.animateSeekBarPanel(false)

            activity.brushMode = BrushMode.FREEHAND
            activity.setShapeMode(2, activity.brushMode)
            activity.setActiveMode(activity.brushMode.addShapeId)
        }

        private fun onSmartSelect(activity: SelectionActivity) {

            Analytics.log(AnalyticsEvent(EventType.CUSTOM, "smart_select", EventData(), null))

            activity.brushMode = BrushMode.SMART
            // A recycled bitmap cannot be drawn, so it is treated the same as a missing one and
            // the segmentation result is waited for.
            if (activity.segmentedBitmap == null || activity.segmentedBitmap?.isRecycled == true) {

                // isProgressShown records the wait even when the overlay is not shown, because a
                // fragment on the back stack suppresses the overlay.
                activity.isProgressShown = true
                if (activity.supportFragmentManager.backStackEntryCount == 0) {
                    activity.binding.progressLayout.visibility = View.VISIBLE
                    // Passing FLAG_NOT_TOUCHABLE as both the flags and the mask sets only that
                    // bit, so the window ignores touches while the progress overlay is up.
                    activity.window?.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
                }
            } else {
                activity.binding.selectionView.setSegmentedBitmap(activity.segmentedBitmap!!)
            }
        }

        private fun onCircleSelect(activity: SelectionActivity, view: View?) {
            Analytics.log(AnalyticsEvent(EventType.CUSTOM, "circle_select", EventData(), null))

            activity.animateSeekBarPanel(false)
            // A second tap on circle while its row is open collapses the row and restores full
            // alpha on every button, leaving the mode unchanged.
            if (activity.brushMode === BrushMode.CIRCLE &&
                activity.binding.selectionItems.visibility == View.VISIBLE
            ) {

                activity.binding.selectionItems.visibility = View.GONE
                activity.dimMenuItems(null)
                activity.brushMode = BrushMode.CIRCLE
                return
            }

            // Dims every menu button to 0.4 alpha except the tapped one, which marks the row as
            // belonging to circle.
            activity.dimMenuItems(view)

            activity.binding.selectionItems.visibility = View.VISIBLE

            // The three icons in the row are reused. Their images and click listeners are set
            // again on every open, and each set replaces the previous listener.
            val single = activity.binding.selectionItems.findViewById<ImageView>(R.id.iv1)
            val erase = activity.binding.selectionItems.findViewById<ImageView>(R.id.iv2)
            val add = activity.binding.selectionItems.findViewById<ImageView>(R.id.iv3)

            single.setImageResource(BrushMode.CIRCLE.singleShapeId)
            erase.setImageResource(BrushMode.CIRCLE.eraseShapeId)
            add.setImageResource(BrushMode.CIRCLE.addShapeId)

            // Variant indices passed to setShapeMode: 0 is single, 1 is erase and 2 is add. Each
            // choice also shows its matching icon on the circle button.
            single.setOnClickListener {
                activity.setShapeMode(0, BrushMode.CIRCLE)
                activity.setActiveMode(BrushMode.CIRCLE.singleShapeId)
            }
            erase.setOnClickListener {
                activity.setShapeMode(1, BrushMode.CIRCLE)
                activity.setActiveMode(BrushMode.CIRCLE.eraseShapeId)
            }
            add.setOnClickListener {
                activity.setShapeMode(2, BrushMode.CIRCLE)
                activity.setActiveMode(BrushMode.CIRCLE.addShapeId)
            }

            // Only brushMode changes here; setActiveMode, and so the view's setMode, runs only
            // when one of the three row icons is tapped.
            activity.brushMode = BrushMode.CIRCLE
        }

        private fun onCropClick(activity: SelectionActivity) {

            Analytics.log(AnalyticsEvent(EventType.CUSTOM, "crop_clicked", EventData(), null))

            // The snapshot and border path must be rebuilt before getCroppedBitmap so the crop
            // reflects the current selection.
            activity.binding.selectionView.saveSnapshot()
            activity.binding.selectionView.buildBorderPath()

            val croppedBitmap =
                activity.binding.selectionView.getCroppedBitmap(activity.cropView?.borderPaint)
            // Bitmap.createBitmap returns a fully transparent bitmap, so sameAs is true only when
            // nothing is selected. For example, a 800x600 crop with no painted pixels matches and
            // triggers the confirmation dialog.
            if (croppedBitmap != null
                && croppedBitmap.sameAs(
                    Bitmap.createBitmap(
                        croppedBitmap.width,
                        croppedBitmap.height,
                        croppedBitmap.config
                    )
                )
            ) {
                val confirmDialog = AlertDialog.Builder(activity).create()
                confirmDialog.setTitle(activity.getString(R.string.continue_message))
                confirmDialog.setMessage(activity.getString(R.string.select_whole_image))
                confirmDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    activity.getString(R.string.continue_),
                    ContinueListener(activity)
                )
                confirmDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    activity.getString(R.string.cancel),
                    DialogCancelListener
                )
                confirmDialog.show()
            } else {
                // Resetting blur to 0 goes through onProgressChanged when the value changes, which
                // clears blur on both the selection view and the crop view.
                activity.showCropDialog()
                activity.blurSeekBar?.progress = 0
            }
        }

        private fun onSeekBarChanged(
            seekBar: SeekBar,
            activity: SelectionActivity
        ) {
            // The size bar only updates the preview circle; the real size is applied in
            // onStopTrackingTouch. The radius is progress + 10, so progress 0 gives 10 and 50
            // gives 60, and the circle never shrinks to nothing.
            if (seekBar.id == R.id.seekBarSize) {
                activity.binding.selectionView.setSeekBarCircleRadius(seekBar.progress + 10)
                activity.binding.selectionView.invalidate()
            } else if (seekBar.id == R.id.seekBarBlur) {
                // Blur runs from 0 to 20, the max set in onCreate, and is applied to both the
                // editing view and the crop preview so they match.
                val blurLevel = seekBar.progress
                activity.binding.selectionView.applyBlur(blurLevel)
                activity.cropView?.setBlurLevel(blurLevel)
            } else if (seekBar.id == R.id.seekBarStroke) {
                // Stroke also runs from 0 to 20 and affects only the crop preview's border.
                val strokeLevel = seekBar.progress
                activity.cropView?.setBorderStroke(strokeLevel)
            }
        }

        private fun cancelCropDialog(activity: SelectionActivity) {
            // Hands imageBitmap to sy2.d1 with a callback that puts a bitmap back into the
            // selection view.
            sy2.d1(activity.imageBitmap) { bitmap: Bitmap ->
                activity.binding.selectionView.setImageBitmap(bitmap)
            }
            // Clicking the freehand button runs onFreehandSelect, which returns the editor to
            // freehand mode and logs that selection.
            activity.binding.freehandLayout.performClick()
            // Relies on onCreate having created cropDialog; it is never cleared afterwards.
            activity.cropDialog!!.dismiss()
        }
    }

    /**
     * Assigned in onCreate. Every companion handler reads it, so none of them may run before
     * onCreate.
     */
    private lateinit var binding: ActivitySelectionBinding

    /**
     * Lazy, so the ViewModelProvider is created on first use, after the activity is attached.
     */
    private val selectionViewModel by lazy {
        ViewModelProvider(this@SelectionActivity).get(SelectionViewModel::class.java)
    }

    private val nativeAdViewModel by lazy {
        // NewInstanceFactory builds the model through its no-argument constructor.
        ViewModelProvider(this@SelectionActivity, ViewModelProvider.NewInstanceFactory())
            .get(NativeAdViewModel::class.java)
    }

    /**
     * Holds the result of loadImage and is null when loading failed. It is reused when a crop is
     * cancelled and on each resume.
     */
    private var imageBitmap: Bitmap? = null
    /**
     * onSmartSelect checks it; when it is null or recycled, smart mode shows the progress overlay
     * instead of using it.
     */
    private var segmentedBitmap: Bitmap? = null

    /**
     * The button currently highlighted. setActiveMode resets its background before it picks the
     * next one.
     */
    private var activeMenuItem: View? = null
    private var isProgressShown: Boolean = false

    /**
     * Lets animateSeekBarPanel act only on real show/hide transitions, so repeated requests in the
     * same direction do nothing.
     */
    private var isSeekBarPanelShown: Boolean = false
    /**
     * The panel's hidden y and its slide distance. The shown position is seekBarDefaultY -
     * seekBarOffsetY; for example, 1800 and 200 give 1600.
     */
    private var seekBarDefaultY: Float = 0.toFloat()
    private var seekBarOffsetY = 0

    /**
     * 50 is also the fallback used when no size is stored in preferences.
     */
    private var brushSize = 50
    private var eraserSize = 50

    private var brushMode = BrushMode.FREEHAND
    /**
     * Only used at startup, so the initial freehand mode begins in variant 2.
     */
    private var shapeMode = 2
    /**
     * Lists all seven modes by default. A list from the Intent replaces it entirely, and any mode
     * missing from that list has its button passed to sy2.F0 in onCreate.
     */
    private var menuSelections: ArrayList<BrushMode> =
        arrayListOf(
            BrushMode.FREEHAND,
            BrushMode.SMART,
            BrushMode.SQUARE,
            BrushMode.OVAL,
            BrushMode.CIRCLE,
            BrushMode.ERASER,
            BrushMode.BRUSH
        )

    /**
     * Built once in onCreate and reused. cropView stays null until the first showCropDialog call
     * that finds a drawBitmap.
     */
    private var cropDialog: Dialog? = null
    private var cropView: SquareView? = null
    private var blurSeekBar: SeekBar? = null
    private var strokeSeekBar: SeekBar? = null
    /**
     * Created on first use and reused afterwards. Their target y is fixed when they are created,
     * so later changes to seekBarDefaultY or seekBarOffsetY do not move the panel.
     */
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null

    private var bannerAd: AdBanner? = null

    /**
     * Replaces the default back action with a confirmation sheet. super.onBackPressed is not
     * called here, so what happens on confirm depends on ExitDialogListener.
     */
    override fun onBackPressed() {
        val basicActionDialogConfig = BasicActionDialogConfig(
            titleResId = R.string.eye_really_exit,
            okButtonTextResId = R.string.yes,
            cancelButtonTextResId = R.string.cancel,
            okButtonTextColorResId = R.color.colorWhite,
            cancelButtonTextColorResId = android.R.color.black,
        )

        val exitDialog = BasicNativeAdActionBottomDialogFragment.newInstance(
            basicActionDialogConfig
        )
        exitDialog.setDialogListener(ExitDialogListener(this@SelectionActivity))
        exitDialog.show(supportFragmentManager, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_selection)

        //ads
        if (!sy2.H0(this)) {
            nativeAdViewModel.loadNativeAd(AdNativeDialog(this, -1))
            bannerAd = AdBanner(this, R.id.banner_layout)
        }

        // When the extra is missing, the default list of seven modes is kept.
        intent.getParcelableArrayListExtra<BrushMode>("menu_selection")?.let {
            menuSelections = it
        }

        for (menuItem in BrushMode.values()) {
            when (menuItem) {
                BrushMode.FREEHAND -> if (!menuSelections.contains(menuItem)) {
                    sy2.F0(binding.freehandLayout)
                }
                BrushMode.OVAL -> if (!menuSelections.contains(menuItem)) {
                    sy2.F0(binding.ovalLayout)
                }
                BrushMode.CIRCLE -> if (!menuSelections.contains(menuItem)) {
                    sy2.F0(binding.circleLayout)
                }
                BrushMode.SQUARE -> if (!menuSelections.contains(menuItem)) {
                    sy2.F0(binding.rectLayout)
                }
                BrushMode.ERASER -> if (!menuSelections.contains(menuItem)) {
                    sy2.F0(binding.eraserLayout)
                }
                BrushMode.BRUSH -> if (!menuSelections.contains(menuItem)) {
                    sy2.F0(binding.brushLayout)
                }
                BrushMode.SMART -> if (!menuSelections.contains(menuItem)) {
                    sy2.F0(binding.smartLayout)
                }
            }
        }

        // Sizes are read before the view is configured, so the view starts with the stored values.
        eraserSize = PreferenceUtils.getInt(this, "selection_lib_eraser_progress_key", 50)
        brushSize = PreferenceUtils.getInt(this, "selection_lib_brush_progress_key", 50)

        //Init SelectionView
        val selectionView = binding.selectionView
        selectionView.setEraserSize(eraserSize)
        selectionView.setBrushSize(brushSize)
        selectionView.setMode(brushMode)
        selectionView.setShapeMode(shapeMode, brushMode)

        // If there is neither a path nor a URI, no image is loaded and no message is shown.
        val imagePath = intent.getStringExtra("image_path")
        if (imagePath != null) {
            loadImage(imagePath)
        } else {

            val imageUri = intent.getParcelableExtra<Uri>("image_uri")
            if (imageUri != null) {
                val resolvedPath: String = PathResolver(this).getPath(imageUri)
                loadImage(resolvedPath)
            }
        }
        binding.seekBarSize.setOnSeekBarChangeListener(this)
        // Set after the listener is attached, so a change from the bar's current value already
        // updates the preview radius through onProgressChanged.
        binding.seekBarSize.progress = brushSize

        // The dialog is built in advance so its seek bars and colour list exist, with listeners
        // attached, before the first crop.
        cropDialog = Dialog(this, R.style.CropDialogStyle)
        cropDialog!!.setContentView(R.layout.dialog_crop)

        val colorRecyclerView = cropDialog?.findViewById<RecyclerView>(R.id.colorRecyclerView)
        colorRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(
                this@SelectionActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            it.adapter = ColorAdapter(this@SelectionActivity, Color.BLACK)
        }

        blurSeekBar = cropDialog?.findViewById(R.id.seekBarBlur)
        // Both crop sliders are limited to the range 0..20.
        blurSeekBar?.max = 20
        blurSeekBar?.setOnSeekBarChangeListener(this)

        strokeSeekBar = cropDialog?.findViewById(R.id.seekBarStroke)
        strokeSeekBar?.max = 20
        strokeSeekBar?.setOnSeekBarChangeListener(this)
        // Stroke starts at 10. cropView is still null at this point, so the notification this
        // triggers has no effect until the dialog first shows.
        strokeSeekBar?.progress = 10

        val buttonLayout = binding.menuButtons
        buttonLayout.viewTreeObserver.addOnGlobalLayoutListener(MenuLayoutListener(this))

        val seekBarLayout = binding.seekBarContainer
        seekBarLayout.viewTreeObserver.addOnGlobalLayoutListener(SeekBarLayoutListener(this))

        binding.rectLayout.setOnClickListener { onSquareSelect(this) }
        binding.circleLayout.setOnClickListener { onCircleSelect(this, it) }
        binding.ovalLayout.setOnClickListener { onEllipseSelect(this) }
        binding.brushLayout.setOnClickListener { onBrushSelect(this) }
        binding.eraserLayout.setOnClickListener { onEraseSelect(this) }
        binding.freehandLayout.setOnClickListener { onFreehandSelect(this) }
        binding.smartLayout.setOnClickListener { onSmartSelect(this) }

        binding.cropButton.setOnClickListener { onCropClick(this) }
        binding.backButton.setOnClickListener { onBackPressed() }

        binding
            .selectionView
            .setOnShapeReadyListener(ShapeReadyListener(this))

        // Highlights the freehand button with its variant-2 icon, matching the brushMode and
        // shapeMode given to the view above.
        setActiveMode(brushMode.getIconResId(shapeMode))

        // The observer is tied to this activity's lifecycle, so results stop arriving once it is
        // destroyed.
        selectionViewModel.segmentResultLiveData.observe(this, ResultObserver(this))
    }

    //Loads the image for the selection flow.
    private fun loadImage(imagePath: String) {
        imageBitmap = BitmapLoader.loadBitmap(imagePath, 1000)
        // A decoded bitmap with zero width or height counts as a failure, the same as null, and
        // shows the error toast.
        if (imageBitmap != null
            && imageBitmap?.width != 0
            && imageBitmap?.height != 0
        ) {
            binding.selectionView.setImageBitmap(imageBitmap!!)
        } else {
            Toast.makeText(this, R.string.crop_image_load_error_message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setShapeMode(mode: Int, brushMode: BrushMode) {
        binding.selectionView.setShapeMode(mode, brushMode)
    }

    override fun onPause() {
        super.onPause()
        // Cancels the segmentation work when the activity goes into the background; onResume
        // requests it again.
        selectionViewModel.segmentationLoader.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Passes imageBitmap to sy2.d1 with a callback that asks the view model for the segment
        // result, so every resume requests it again.
        sy2.d1(imageBitmap) { bitmap: Bitmap ->
            selectionViewModel.getSegmentResult(bitmap)
        }
    }

    override fun onDestroy() {
        val selectionView = binding.selectionView
        // Recycling happens only when originalBitmap exists and is not yet recycled. drawBitmap
        // and overlayBitmap are then asserted non-null, and each is recycled only if it is still
        // live, so no bitmap is recycled twice.
        if (selectionView.originalBitmap?.isRecycled == false) {
            selectionView.originalBitmap!!.let { bitmap ->
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            selectionView.drawBitmap!!.let { bitmap ->
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            selectionView.overlayBitmap!!.let { bitmap ->
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }

        //banner ad
        bannerAd?.destroy()

        super.onDestroy()
    }

    /**
     * resId defaults to 0 for brush and eraser, which show no variant icon. Those two modes also
     * leave dimming to animateSeekBarPanel.
     */
    private fun setActiveMode(resId: Int = 0) {

        activeMenuItem?.setBackgroundResource(R.drawable.gray_ripple_bg)
        when (brushMode) {
            BrushMode.SQUARE -> {
                binding.selectionView.setMode(BrushMode.SQUARE)
                binding.squareIcon.setImageResource(resId)
                activeMenuItem = binding.rectLayout
                dimMenuItems(null)
            }
            BrushMode.CIRCLE -> {
                binding.selectionView.setMode(BrushMode.CIRCLE)
                binding.circleIcon.setImageResource(resId)
                activeMenuItem = binding.circleLayout
                dimMenuItems(null)
            }
            BrushMode.OVAL -> {
                binding.selectionView.setMode(BrushMode.OVAL)
                binding.ovalIcon.setImageResource(resId)
                activeMenuItem = binding.ovalLayout
                dimMenuItems(null)
            }
            BrushMode.FREEHAND -> {

                binding.selectionView.setMode(BrushMode.FREEHAND)
                binding.freehandIcon.setImageResource(resId)
                activeMenuItem = binding.freehandLayout
                dimMenuItems(null)
            }
            BrushMode.BRUSH -> {
                binding.selectionView.setMode(BrushMode.BRUSH)
                activeMenuItem = binding.brushLayout
            }
            BrushMode.ERASER -> {
                binding.selectionView.setMode(BrushMode.ERASER)
                activeMenuItem = binding.eraserLayout
            }
            // Smart mode only moves the highlight; setMode is not called here.
            BrushMode.SMART -> {
                activeMenuItem = binding.smartLayout
                dimMenuItems(null)
            }
        }
        // Applied after the when block, so the new button gets the active colour after the
        // previous one was reset to the ripple background.
        activeMenuItem?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.button_active
            )
        )
    }

    /**
     * A non-null view dims all seven buttons to 0.4 and keeps that view at 1.0; null restores
     * every button to 1.0.
     */
    private fun dimMenuItems(selectedItem: View?) {
        if (selectedItem != null) {
            binding.rectLayout.alpha = 0.4f
            binding.circleLayout.alpha = 0.4f
            binding.ovalLayout.alpha = 0.4f
            binding.brushLayout.alpha = 0.4f
            binding.eraserLayout.alpha = 0.4f
            binding.freehandLayout.alpha = 0.4f
            binding.smartLayout.alpha = 0.4f

            selectedItem.alpha = 1.0f
        } else {
            binding.rectLayout.alpha = 1.0f
            binding.circleLayout.alpha = 1.0f
            binding.ovalLayout.alpha = 1.0f
            binding.brushLayout.alpha = 1.0f
            binding.eraserLayout.alpha = 1.0f
            binding.freehandLayout.alpha = 1.0f
            binding.smartLayout.alpha = 1.0f
        }
    }

    override fun onColorSelected(color: Int) {
        // Does nothing until showCropDialog has assigned cropView.
        cropView?.setBorderColor(color)
    }

    private fun showCropDialog() {
        // Click and key listeners are set again on every show, and each replaces the previous one.
        cropDialog!!.findViewById<View>(R.id.btn_cancel_cropdialog)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    cancelCropDialog(this@SelectionActivity)
                }
            })

        cropDialog!!.findViewById<View>(R.id.btn_save_cropdialog)
            .setOnClickListener(SaveCropDialogListener(this))

        // Returns true for every key, so the dialog consumes all key events; only back does
        // something, and it cancels the crop.
        cropDialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelCropDialog(this@SelectionActivity)
                }
                return true
            }
        })

        // The first show looks up cropView only when a drawBitmap exists, so if there is none it
        // stays null and the next show tries again.
        if (cropView == null) {

            if (binding.selectionView.drawBitmap != null) {

                binding.selectionView.saveSnapshot()
                binding.selectionView.buildBorderPath()
                cropView = cropDialog?.findViewById<SquareView>(R.id.croppedImage)
                // The current blur and stroke values are applied right away so the first preview
                // matches the sliders.
                binding.selectionView.applyBlur(blurSeekBar?.progress ?: 0)

                cropView?.let {
                    it.setBlurLevel(blurSeekBar?.progress ?: 0)
                }
                cropView?.let {
                    it.setBorderStroke(strokeSeekBar?.progress ?: 0)
                }

                cropView?.let {
                    val sourceBitmap = binding.selectionView.drawBitmap
                    val originalBitmap = binding.selectionView.originalBitmap
                    val borderPath = binding.selectionView.borderPath
                    it.setSourceBitmaps(sourceBitmap, originalBitmap, borderPath)
                }
            }
        } else {

            // Later shows reuse cropView: they rebuild the border path, pass in the current
            // bitmaps, and recompute the border bounds from the current stroke width.
            if (binding.selectionView.drawBitmap != null) {

                binding.selectionView.saveSnapshot()
                binding.selectionView.buildBorderPath()

                cropView?.let {
                    it.setSourceBitmaps(
                        binding.selectionView.drawBitmap,
                        binding.selectionView.originalBitmap,
                        binding.selectionView.borderPath
                    )
                }
                cropView?.updateBorderBounds(cropView?.borderPaint?.strokeWidth ?: 0f)
            }
        }

        cropDialog?.show()
    }

    private fun animateSeekBarPanel(show: Boolean) {

        // Showing dims every button except activeMenuItem, and hiding restores full alpha. Each
        // slide takes 100 ms.
        if (!isSeekBarPanelShown && show) {
            dimMenuItems(activeMenuItem)
            isSeekBarPanelShown = true
            if (showAnimator == null) {
                showAnimator =
                    ObjectAnimator.ofFloat(binding.seekBarContainer, "y", seekBarDefaultY - seekBarOffsetY)
            }
            showAnimator!!.duration = 100
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(showAnimator)
            animatorSet.start()
        } else if (isSeekBarPanelShown && !show) {
            dimMenuItems(null)
            isSeekBarPanelShown = false
            if (hideAnimator == null) {
                hideAnimator =
                    ObjectAnimator.ofFloat(binding.seekBarContainer, "y", seekBarDefaultY)
            }
            hideAnimator!!.duration = 100
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(hideAnimator)
            animatorSet.start()
        }
    }

    // Listener interface functions
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        onSeekBarChanged(seekBar, this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Starting a drag on the size bar draws the preview circle and tells the view a drag is in
        // progress.
        if (seekBar.id == R.id.seekBarSize) {

            binding.selectionView.setSeekBarCircleRadius(seekBar.progress + 10)
            binding.selectionView.invalidate()
            binding.selectionView.setSeekBarInProgress(true)
        } else {
            onSeekBarChanged(seekBar, this)
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar.id == R.id.seekBarSize) {

            binding.selectionView.setSeekBarInProgress(false)
            binding.selectionView.invalidate()

            // The size is saved only in brush or eraser mode; a drag in any other mode changes the
            // preview but keeps the stored sizes. For example, releasing at 30 in brush mode
            // stores 30 as the brush size and applies it.
            if (brushMode === BrushMode.BRUSH) {
                //Save settings
                brushSize = seekBar.progress
                PreferenceUtils.putInt(
                    this,
                    "selection_lib_brush_progress_key",
                    brushSize
                )

                binding.selectionView.setBrushSize(brushSize)
                binding.seekBarSize.progress = brushSize
            } else if (brushMode === BrushMode.ERASER) {

                //Save settings
                eraserSize = seekBar.progress
                PreferenceUtils.putInt(
                    this,
                    "selection_lib_eraser_progress_key",
                    eraserSize
                )

                binding.selectionView.setEraserSize(eraserSize)
                binding.seekBarSize.progress = eraserSize
            }
        } else {
            // The blur and stroke bars are handled the same way on release as on every progress
            // change.
            onSeekBarChanged(seekBar, this)
        }
    }
}
