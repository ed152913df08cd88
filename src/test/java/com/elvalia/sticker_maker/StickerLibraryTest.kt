/*
 * Checks the sticker library screen. It lists the .webp files of a folder on external storage and
 * returns the picked file's path to the pack detail screen, which passes that path on to the
 * editor. setUp empties the database, deletes the folder and grants the read permission, so each
 * test builds its own folder content. openLibraryFromDetail walks from the main list to the detail
 * and returns the detail with the library intent it started. Tests then build the library from
 * that intent and feed its result back to the detail through receiveResult.
 */
package com.elvalia.sticker_maker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elvalia.selectionlib.activity.SelectionActivity
import com.elvalia.sticker_maker.TestSupport.startApp
import com.elvalia.sticker_maker.TestSupport.storePack
import com.elvalia.sticker_maker.TestSupport.waitUntil
import com.elvalia.sticker_maker.data.action.TakePhotoType
import com.elvalia.sticker_maker.ui.stickerlibrary.StickerLibraryActivity
import com.elvalia.sticker_maker.ui.stickerpack.detail.ImageSourceBottomSheet
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StickerLibraryTest {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the path is rebuilt on each use from the external storage directory and the
     * whatsapp_sticker_directory string.
     */
    private val folder get() = File(Environment.getExternalStorageDirectory(), context.getString(R.string.whatsapp_sticker_directory))

    @Before
    fun setUp() {
        TestSupport.resetDatabase()
        folder.deleteRecursively()
        // Granted by default; openLibraryFromDetail denies it again when a test needs to see the
        // detail ask for it.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * From the app's start: opens the pack, taps an empty sticker slot and picks the library in the source sheet;
     * with [askFirst], the storage permission is granted only when the detail asks for it.
     */
    private fun openLibraryFromDetail(askFirst: Boolean = false): Pair<StickerPackDetailActivity, Intent> {
        // Denied before the app starts, so the detail has to request the permission itself.
        if (askFirst) shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        storePack("p1", "Cats", "Ann")
        val main = startApp()
        val list = main.binding.stickerPackRecyclerView
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(StickerPackDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitUntil { detail.stickerPack != null }
        val grid = detail.findViewById<RecyclerView>(R.id.stickers_recycler_view)
        // The grid is measured 1080 wide with unbounded height and then laid out by hand, so
        // findViewHolderForAdapterPosition can find a holder for position 1.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        grid.layout(0, 0, grid.measuredWidth, grid.measuredHeight)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { detail.supportFragmentManager.findFragmentByTag("imageBottomSheet") != null }
        // The library row is hidden from API 29 on; its choice goes to the detail's own handler.
        (detail.supportFragmentManager.findFragmentByTag("imageBottomSheet") as ImageSourceBottomSheet)
            .onTypeSelected!!.invoke(TakePhotoType.STICKER_LIBRARY)
        if (askFirst) {
            // The detail's request is answered as the system would answer it: the permission is
            // granted first, then the callback receives one PERMISSION_GRANTED result. Only after
            // that is the library expected to start.
            val request = shadowOf(detail).lastRequestedPermission
            shadowOf(context).grantPermissions(*request.requestedPermissions)
            detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        // The library must be started for a result with request code 99. Clearing the queue
        // afterwards leaves later reads of started activities to what the test does next.
        val started = shadowOf(detail).nextStartedActivityForResult
        assertEquals(99, started.requestCode)
        assertEquals(StickerLibraryActivity::class.java.name, started.intent.component!!.className)
        shadowOf(context).clearNextStartedActivities()
        return detail to started.intent
    }

    /**
     * Lays the library list out at 480x800 so its children exist and can be counted and clicked.
     */
    private fun recycler(library: Activity) = library.findViewById<RecyclerView>(R.id.sticker_library_recycler).apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
    }

    @Test
    fun pickedStickerGoesFromTheLibraryToTheEditor() {
        folder.mkdirs()
        // Three .webp files are written out of name order, plus a .txt file that must be left out,
        // so the list should hold exactly three rows.
        listOf("1700000000001.webp", "1700000000003.webp", "1700000000002.webp")
            .forEach { File(folder, it).writeBytes(byteArrayOf(1, 2, 3)) }
        File(folder, "notes.txt").writeText("not a sticker")
        val (detail, libraryIntent) = openLibraryFromDetail()

        val library = Robolectric.buildActivity(StickerLibraryActivity::class.java, libraryIntent).setup().get()
        waitUntil { library.findViewById<RecyclerView>(R.id.sticker_library_recycler).adapter!!.itemCount == 3 }
        val list = recycler(library)
        assertEquals(3, list.childCount)
        assertEquals(View.GONE, library.findViewById<View>(R.id.progress_bar).visibility)
        // Tapping the first row finishes the library with RESULT_OK and puts the file's absolute
        // path under image_path.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // Newest (highest name) first.
        val path = File(folder, "1700000000003.webp").absolutePath
        assertTrue(library.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(library).resultCode)
        assertEquals(path, shadowOf(library).resultIntent.getStringExtra("image_path"))

        // Given that result, the detail must start the editor for a result with request code 39,
        // passing on the same image_path.
        shadowOf(detail).receiveResult(libraryIntent, shadowOf(library).resultCode, shadowOf(library).resultIntent)
        val editor = shadowOf(detail).nextStartedActivityForResult
        assertEquals(39, editor.requestCode)
        assertEquals(SelectionActivity::class.java.name, editor.intent.component!!.className)
        assertEquals(path, editor.intent.getStringExtra("image_path"))
    }

    @Test
    fun libraryOpensOnceTheStoragePermissionIsGranted() {
        openLibraryFromDetail(askFirst = true)
    }

    @Test
    fun noReadableStickerShowsTheErrorText() {
        // Missing folder, empty folder, folder without a .webp file.
        listOf({ }, { folder.mkdirs() }, { File(folder, "a.png").writeBytes(byteArrayOf(1)) }).forEach { prepare ->
            prepare()
            // Resetting ensures that the toast read below comes from this round and not from the
            // previous one.
            ShadowToast.reset()
            // Built with no intent, unlike the other tests, which build the library from the
            // intent the detail started.
            val library = Robolectric.buildActivity(StickerLibraryActivity::class.java).setup().get()
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(library.getString(R.string.sticker_library_error_text), ShadowToast.getTextOfLatestToast())
            // Every case must end with the error toast, an empty adapter and a hidden progress
            // bar.
            assertEquals(0, recycler(library).adapter!!.itemCount)
            assertEquals(View.GONE, library.findViewById<View>(R.id.progress_bar).visibility)
        }
    }

    @Test
    fun backReturnsNoPathAndNothingOpens() {
        folder.mkdirs()
        File(folder, "1.webp").writeBytes(byteArrayOf(1, 2, 3))
        // One readable file, so the library has something to list before back is pressed.
        val (detail, libraryIntent) = openLibraryFromDetail()
        val library = Robolectric.buildActivity(StickerLibraryActivity::class.java, libraryIntent).setup().get()
        // Back must finish the library with RESULT_CANCELED and no data. When the detail receives
        // that result, it starts no editor.
        library.findViewById<View>(R.id.button_back).performClick()

        assertTrue(library.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(library).resultCode)
        assertNull(shadowOf(library).resultIntent)
        shadowOf(detail).receiveResult(libraryIntent, shadowOf(library).resultCode, shadowOf(library).resultIntent)
        assertNull(shadowOf(detail).nextStartedActivityForResult)
    }
}
