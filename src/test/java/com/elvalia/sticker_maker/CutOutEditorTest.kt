/*
 * Runs the sticker editing flow end to end under Robolectric with native graphics. openDetail
 * stores pack p1 and opens its detail screen. slot and chooseSource tap a grid cell and then a
 * source in the sheet. openEditor answers the picker or camera and builds SelectionActivity from
 * the intent the detail starts. touch maps image points to view points, and cropWithBorder saves
 * with a border and hands the editor's result back to the detail. The tests then check the stored
 * files' format, size and pixels, the pack's image_data_version and the slot's binding.
 */
package com.elvalia.sticker_maker

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.elvalia.selectionlib.activity.SelectionActivity
import com.elvalia.selectionlib.core.BorderColors
import com.elvalia.selectionlib.customView.SelectionView
import com.elvalia.sticker_maker.TestSupport.storePack
import com.elvalia.sticker_maker.TestSupport.waitUntil
import com.elvalia.sticker_maker.data.db.StickerDatabase
import com.elvalia.sticker_maker.ui.stickerpack.detail.ImageSourceBottomSheet
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import sticker.databinding.FirstItemBinding
import sticker.databinding.StickerItemBinding
import java.io.File
import kotlin.math.min

/** Detail slot or tray → image source → gallery / camera → cut-out editor → file saved in the pack. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CutOutEditorTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Reads p1 fresh from the database on each access, so waits see the latest version and file
     * names.
     */
    private val pack get() = StickerDatabase.invoke(app).stickerPackDao().selectById("p1")!!
    private lateinit var detailController: ActivityController<StickerPackDetailActivity>
    private lateinit var detail: StickerPackDetailActivity
    private lateinit var editorIntent: Intent
    private lateinit var editor: SelectionActivity

    /** The detail screen of stored pack p1 (one sticker at slot 1, no tray). */
    @Before
    fun openDetail() {
        TestSupport.resetDatabase()
        // Deleted before each test: the no-selection test checks that it is absent, and the lasso
        // test reads it.
        File(app.cacheDir, "selection_result.png").delete()
        storePack("p1", "Cats", "Ann", listOf("a.webp"))
        val intent = Intent(app, StickerPackDetailActivity::class.java).putExtra("com.elvalia.sticker_maker.EXTRA_STICKER_PACK_ID", "p1")
        detailController = Robolectric.buildActivity(StickerPackDetailActivity::class.java, intent).setup()
        detail = detailController.get()
        // Waits until the pack is loaded and its one sticker is in the adapter before any slot is
        // tapped.
        waitUntil { detail.stickerPack != null && detail.stickerAdapter.stickers.size == 1 }
    }

    /** A red disc (centre 200,150, radius 80) on white, 400x300. */
    private fun drawDisc(file: File) {
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawCircle(200f, 150f, 80f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED })
        }
        file.parentFile!!.mkdirs()
        // PNG ignores the quality value, so the file decodes back to the same 400x300 pixels.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun slot(position: Int): View {
        val list = detail.findViewById<RecyclerView>(R.id.stickers_recycler_view)
        // Measured 1080 px wide with unbounded height so that every slot gets laid out.
        // findViewHolderForAdapterPosition returns null for a position that has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the source in the image source sheet; returns the intent the detail starts for it. */
    private fun chooseSource(source: Int): Intent {
        waitUntil { detail.supportFragmentManager.findFragmentByTag("imageBottomSheet") != null }
        (detail.supportFragmentManager.findFragmentByTag("imageBottomSheet") as ImageSourceBottomSheet)
            .requireView().findViewById<View>(source).performClick()
        // Also removes the intent from the shadow's queue, so the next call returns the next
        // started activity.
        return shadowOf(detail).nextStartedActivityForResult.intent
    }

    /** Answers the gallery / camera intent and builds the editor from the intent the detail then starts. */
    private fun openEditor(request: Intent, data: Intent?) {
        // Delivers the answer to the detail's result handling, and the detail then starts the
        // editor.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, data)
        editorIntent = shadowOf(detail).nextStartedActivityForResult.intent
        assertEquals(SelectionActivity::class.java.name, editorIntent.component!!.className)
        editor = Robolectric.buildActivity(SelectionActivity::class.java, editorIntent).setup().get()
    }

    /** Empty slot 2 → gallery → the picked disc image → the editor. */
    private fun galleryToEditor() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        slot(2).performClick()
        val pick = chooseSource(R.id.secondary_source)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The picked file lives in app storage and is returned as a file Uri in the result data.
        val picked = File(app.filesDir, "gallery/disc.png").also { drawDisc(it) }
        openEditor(pick, Intent().setData(Uri.fromFile(picked)))
    }

    /** Touches along image points (mapped as fitImageToView places the image). */
    private fun touch(vararg points: Pair<Float, Float>) {
        val view = editor.findViewById<SelectionView>(R.id.selectionView)
        val image = view.imageBitmap!!
        // The image is fitted to the view: scale is the smaller ratio, and the leftover space is
        // split evenly on both sides. Example: a 400x300 image in a 1080x1500 view gives scale
        // min(5.0, 2.7) = 2.7, offX 0 and offY (1500 - 810) / 2 = 345.
        val scale = min(view.height.toFloat() / image.height, view.width.toFloat() / image.width)
        val offX = (view.width - image.width * scale) / 2f
        val offY = (view.height - image.height * scale) / 2f
        val downTime = SystemClock.uptimeMillis()
        // The first point is DOWN, the last is UP and those between are MOVE, 50 ms apart from one
        // down time. A single point sends only DOWN, because the 0 branch is checked first.
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 50L, action, x * scale + offX, y * scale + offY, 0))
        }
    }

    /** Save in the editor, border width 8 and the green swatch, confirm; the result goes back to the detail. */
    private fun cropWithBorder() {
        editor.findViewById<View>(R.id.menu_save).performClick()
        val dialog = editor.cropDialog!!
        dialog.findViewById<SeekBar>(R.id.seekBarStroke).progress = 8
        val colors = dialog.findViewById<RecyclerView>(R.id.colorRecyclerView)
        // Laid out 2000 px wide so every swatch has a holder before the green one is found by its
        // index in BorderColors.COLORS.
        colors.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        colors.layout(0, 0, 2000, 100)
        colors.findViewHolderForAdapterPosition(BorderColors.COLORS.indexOf(Color.GREEN))!!.itemView.performClick()
        dialog.findViewById<View>(R.id.btn_save_cropdialog).performClick()
        assertTrue(editor.isFinishing)
        // The save finishes the editor. Its result code and intent are passed to the detail by
        // hand, as the framework would do.
        shadowOf(detail).receiveResult(editorIntent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
    }

    /**
     * Ranges rather than exact values, so small colour and alpha shifts from scaling and encoding
     * still pass. Green allows partial alpha at the border's edge.
     */
    private fun isRed(c: Int) = Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60 && Color.alpha(c) > 240
    private fun isGreen(c: Int) = Color.green(c) > 100 && Color.red(c) < 100 && Color.alpha(c) > 100

    @Test
    fun galleryPickCutOutWithLassoIsSavedInTheTappedSlot() {
        galleryToEditor()
        // A wide lasso (diamond) across the disc, ending near its start so it closes.
        touch(200f to 110f, 290f to 130f, 380f to 150f, 290f to 170f, 200f to 190f, 110f to 170f, 20f to 150f, 110f to 130f, 200f to 112f)
        cropWithBorder()

        // Waits for both the new sticker at slot 2 and version 2. The pack is stored at 1, as the
        // no-selection test confirms.
        waitUntil { detail.stickerAdapter.findStickerAt(2) != null && pack.image_data_version == 2 }
        val file = File(app.filesDir, "p1/" + detail.stickerAdapter.findStickerAt(2)!!.imageFileName)
        // In a WEBP file, bytes 8 to 11 read WEBP, right after the RIFF size field.
        assertEquals("WEBP", String(file.readBytes(), 8, 4))
        val out = BitmapFactory.decodeFile(file.path)
        // Red at the centre, and green within 60 px of the left edge on the middle row, where the
        // border lies.
        assertEquals(512 to 512, out.width to out.height)
        assertTrue(isRed(out.getPixel(256, 256)))
        assertTrue((0 until 60).any { isGreen(out.getPixel(it, 256)) })
        // The cut-out keeps its proportions: scaled to the full width, centred between transparent bands.
        val cut = BitmapFactory.decodeFile(File(app.cacheDir, "selection_result.png").path)
        // The rows that hold at least one pixel that is not fully transparent.
        val rows = (0 until 512).filter { y -> (0 until 512).any { Color.alpha(out.getPixel(it, y)) > 0 } }
        // The cut is scaled to width 512, so its height scales the same way: a 100x50 cut would
        // give 256 rows, within 3.
        assertEquals(512f * cut.height / cut.width, rows.size.toFloat(), 3f)
        // The band above is rows.first() high and the band below is 511 - rows.last(), so the two
        // may differ by at most 2.
        assertTrue(Math.abs(511 - rows.last() - rows.first()) <= 2)
        for ((x, y) in listOf(2 to 2, 509 to 2, 2 to 509, 509 to 509, 256 to rows.first() - 4)) assertEquals(0, Color.alpha(out.getPixel(x, y)))

        waitUntil {
            // executePendingBindings runs the bind pass now instead of on the next frame, so the
            // slot's views reflect the saved sticker.
            DataBindingUtil.getBinding<StickerItemBinding>(slot(2))!!.run {
                executePendingBindings()
                stickerItem?.sticker?.imageFileName == file.name && filledStateView.visibility == View.VISIBLE
            }
        }
    }

    /** The host's MediaStore as the camera flow uses it: an inserted row answers its DATA column with a file path. */
    class MediaStoreHost : ContentProvider() {
        /**
         * Keyed by the Uri that insert returns. rows.size is read before the entry is added, so
         * the first insert gets id 1 and a file named with the title and 0.
         */
        val rows = mutableMapOf<Uri, File>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, rows.size + 1L).also {
            rows[it] = File(context!!.getExternalFilesDir("DCIM"), "${values!!.getAsString(MediaStore.Images.Media.TITLE)} ${rows.size}.jpg")
        }
        /**
         * Returns one row holding the file path for a known Uri, and an empty cursor for any
         * other.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply { rows[uri]?.let { addRow(arrayOf(it.path)) } }
        override fun getType(uri: Uri): String? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun cameraPhotoCutOutWithRectangleBecomesTheTray() {
        // Registered under the MediaStore authority, so the app's inserts and queries reach this
        // host.
        val media = Robolectric.setupContentProvider(MediaStoreHost::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Slot 0 is bound with FirstItemBinding, and tapping its tray image opens the same source
        // sheet for the tray.
        DataBindingUtil.getBinding<FirstItemBinding>(slot(0))!!.trayImage.performClick()
        val capture = chooseSource(R.id.primary_source)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera app writes the photo to the file of the MediaStore row it was handed.
        val photo = media.rows[capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!]!!
        drawDisc(photo)
        // The camera result carries no data, so the editor must get the photo's path from the
        // MediaStore row, as the next line checks.
        openEditor(capture, null)
        assertEquals(photo.path, editorIntent.getStringExtra("image_path"))
        // Width 400 means the whole photo was loaded at its own size.
        assertEquals(400, editor.findViewById<SelectionView>(R.id.selectionView).imageBitmap!!.width)

        editor.findViewById<View>(R.id.rect_layout).performClick()
        editor.findViewById<View>(R.id.iv3).performClick() // add
        // A square from (110,60) to (290,240) in image points encloses the disc, which spans 120
        // to 280 across and 70 to 230 down.
        touch(110f to 60f, 200f to 150f, 290f to 240f)
        cropWithBorder()

        waitUntil { !pack.trayImageFile.isNullOrEmpty() }
        // One saved change moves the version from 1 to 2, whether it is the tray or a sticker.
        assertEquals(2, pack.image_data_version)
        val file = File(app.filesDir, "p1/" + pack.trayImageFile)
        // In a PNG signature, bytes 1 to 3 read PNG.
        assertEquals("PNG", String(file.readBytes(), 1, 3))
        val out = BitmapFactory.decodeFile(file.path)
        // The tray is stored as a 256x256 PNG, whereas a sticker is a 512x512 WEBP.
        assertEquals(256 to 256, out.width to out.height)
        assertTrue(isRed(out.getPixel(128, 128)))
        waitUntil { DataBindingUtil.getBinding<FirstItemBinding>(slot(0))!!.run { executePendingBindings(); emptyTrayView.visibility == View.GONE } }
    }

    @Test
    fun tappedSlotOutlivesANewProcessWhileThePickerIsOpen() {
        slot(2).performClick()
        val state = Bundle().also { detailController.saveInstanceState(it) }
        // a new process starts the companion's values again at 0
        StickerPackDetailActivity.imageSource = 0
        StickerPackDetailActivity.pendingStickerIndex = 0
        Robolectric.buildActivity(StickerPackDetailActivity::class.java, detail.intent).setup(state)
        // Both values must come back as 2 from the saved bundle, not stay at the 0 just written.
        assertEquals(2 to 2, StickerPackDetailActivity.imageSource to StickerPackDetailActivity.pendingStickerIndex)
    }

    @Test
    fun downloadsDocumentWithAPathIdOpensInTheEditor() {
        val authority = "com.android.providers.downloads.documents"
        // The downloads authority is registered as a documents provider so that the Uri below is
        // accepted as a document Uri.
        val provider = ResolveInfo().apply { providerInfo = ProviderInfo().apply { this.authority = authority } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE), provider)
        val picked = File(app.filesDir, "Download/disc.png").also { drawDisc(it) }
        // The document id is raw: followed by the file's path.
        val uri = DocumentsContract.buildDocumentUri(authority, "raw:" + picked.path)
        editor = Robolectric.buildActivity(SelectionActivity::class.java, Intent().setData(uri)).setup().get()
        assertEquals(400, editor.findViewById<SelectionView>(R.id.selectionView).imageBitmap!!.width)
    }

    @Test
    fun editorResizedTwiceBeforeItsImageIsSetFitsItLater() {
        editor = Robolectric.buildActivity(SelectionActivity::class.java).setup().get()
        val view = editor.findViewById<SelectionView>(R.id.selectionView)
        // Two sizes before any image is set. The image is fitted to the last one, 300x350.
        view.layout(0, 0, 300, 400)
        view.layout(0, 0, 300, 350)
        view.setImageBitmap(Bitmap.createBitmap(600, 350, Bitmap.Config.ARGB_8888))
        val centre = floatArrayOf(150f, 175f).also { view.inverseMatrix.mapPoints(it) }
        // A 600x350 image scales by min(350/350, 300/600) = 0.5 to 300x175, offset (0, 87.5). The
        // view centre (150,175) maps back to (300,175), the image's centre.
        assertEquals(listOf(300f, 175f), centre.toList())
    }

    @Test
    fun smartSelectionWithoutARunnableModelClearsItsOverlay() {
        val segmentations = mutableListOf<Runnable>()
        // Captures the segmentation task instead of running it, so the overlay can be checked
        // while the task is pending.
        ShadowPausedAsyncTask.overrideExecutor { segmentations += it }
        galleryToEditor()
        editor.findViewById<View>(R.id.smart_layout).performClick()
        val overlay = editor.findViewById<View>(R.id.progress_layout)
        assertEquals(View.VISIBLE, overlay.visibility)
        // TFLite's native library does not load here: the segmentation fails and ends in no mask.
        segmentations.forEach { it.run() }
        waitUntil { overlay.visibility == View.GONE }
        // Once the overlay is gone, the window takes touches again.
        assertEquals(0, editor.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // tapped again with the segmentation over and no mask: nothing is left to wait for
        editor.findViewById<View>(R.id.smart_layout).performClick()
        // The overlay stays hidden and the window stays touchable.
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(0, editor.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun cropWithNothingSelectedShowsTheMessageAndSavesNothing() {
        galleryToEditor()
        editor.findViewById<View>(R.id.menu_save).performClick()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.select_whole_image), shadowOf(alert).message.toString())
        // The negative button dismisses the alert without cropping.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(editor.cropDialog!!.isShowing)
        assertFalse(editor.isFinishing)
        assertFalse(File(app.cacheDir, "selection_result.png").exists())
        // p1's folder still holds only its first sticker, and the version stays at 1.
        assertEquals(listOf("a.webp"), File(app.filesDir, "p1").list()!!.toList())
        assertEquals(1, pack.image_data_version)
    }
}
