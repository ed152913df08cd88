/*
 * Robolectric tests of the sticker pack detail screen, run against a real StickerDatabase. Each
 * test resets the database, stores pack p1 with generated image files and opens the screen. It
 * then waits for the pack and its stickers to load, clicks views, and checks both what the grid
 * shows and what the database holds afterwards. Grid slots are read by measuring and laying out
 * the RecyclerView by hand so that their view holders exist. Dialogs and the more menu are reached
 * through the latest dialog or popup Robolectric recorded, so each confirm or menu step must come
 * right after the click that shows it.
 */
package com.elvalia.sticker_maker

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.elvalia.sticker_maker.TestSupport.startApp
import com.elvalia.sticker_maker.TestSupport.waitUntil
import com.elvalia.sticker_maker.data.db.StickerDatabase
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerPackDetailTest {

    /**
     * A getter, so every use reads the application of the test now running.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter: each use asks StickerDatabase.invoke again after setUp has cleared the stored
     * instance, rather than keeping a DAO from an earlier test.
     */
    private val dao get() = StickerDatabase.invoke(context).stickerPackDao()

    @Before
    fun setUp() = TestSupport.resetDatabase()

    /** Stores pack p1 (Cats by Ann) with a tray and [stickers] stickers in slots 1.. . */
    private fun storePack(stickers: Int) = TestSupport.storePack("p1", "Cats", "Ann", (1..stickers).map { "s$it.webp" }, "tray.png")

    /**
     * Builds the screen through create, start and resume for pack p1, then waits until the pack is
     * set and the adapter holds exactly the given number of stickers; a count that never matches
     * makes waitUntil throw after its timeout.
     */
    private fun open(stickers: Int): StickerPackDetailActivity {
        // The screen is opened by its extra directly, skipping the pack list that the first test
        // goes through.
        val intent = Intent(context, StickerPackDetailActivity::class.java).putExtra("com.elvalia.sticker_maker.EXTRA_STICKER_PACK_ID", "p1")
        return Robolectric.buildActivity(StickerPackDetailActivity::class.java, intent).setup().get().also { detail ->
            waitUntil { detail.stickerPack != null && detail.stickerAdapter.stickers.size == stickers }
        }
    }

    /** The grid's slot view at [position]: 0 is the tray, 1..30 the stickers. */
    private fun slot(activity: Activity, position: Int): View {
        val grid = activity.findViewById<RecyclerView>(R.id.stickers_recycler_view)
        // Width is exact at 1080 and height unbounded, so every row is laid out; without this
        // measure and layout pass a slot may have no holder and the !! below throws. With 2
        // stickers, slot 3 still gets a holder this way.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        grid.layout(0, 0, grid.measuredWidth, grid.measuredHeight)
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as not shown.
     */
    private fun shown(activity: Activity, position: Int, id: Int) = slot(activity, position).findViewById<View>(id).visibility == View.VISIBLE

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Must follow the click that opens the dialog; the cast throws when the latest dialog is not a
     * framework AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun moreMenu(activity: Activity, item: Int) {
        activity.findViewById<View>(R.id.btnMore).performClick()
        // The popup opened by btnMore is found as the application's latest popup window, and the
        // item is clicked inside its content view.
        shadowOf(context).latestPopupWindow.contentView.findViewById<View>(item).performClick()
    }

    @Test
    fun packCardOpensDetailWithTrayAndStickersInTheirSlots() {
        storePack(2)
        // Goes in through the launcher, so the click on the pack card is part of what is tested.
        val main = startApp()
        val list = main.binding.stickerPackRecyclerView
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        var next: Intent? = null
        // next is set inside the condition, so the loop ends holding the intent the pack card
        // started.
        waitUntil { next = shadowOf(main).nextStartedActivity; next != null }
        val detail = Robolectric.buildActivity(StickerPackDetailActivity::class.java, next).setup().get()
        // The header and the adapter both load asynchronously, so the test waits for both before
        // reading the author.
        waitUntil { text(detail, R.id.tvStickerPackName) == "Cats" && detail.stickerAdapter.stickers.size == 2 }

        assertEquals("Ann", text(detail, R.id.tvStickerPackAuthor))
        // Slot 0 holds the tray; its empty view hides once the stored tray.png is shown.
        waitUntil { !shown(detail, 0, R.id.empty_tray_view) }
        for (position in 1..2) {
            assertFalse(shown(detail, position, R.id.empty_state_view))
            assertTrue(shown(detail, position, R.id.filled_state_view))
            val image = slot(detail, position).findViewById<View>(R.id.image_container)
            // The image area must be square and must not collapse to zero height.
            assertTrue(image.height > 0 && image.height == image.width)
            // The drawee gets its image asynchronously, so each filled slot is polled until an
            // image is set.
            waitUntil { slot(detail, position).findViewById<SimpleDraweeView>(R.id.sticker_image).hierarchy.hasImage() }
        }
        // With 2 stickers, slot 3 is the first empty one, and its empty view must take up height.
        assertTrue(shown(detail, 3, R.id.empty_state_view))
        assertTrue(slot(detail, 3).findViewById<View>(R.id.empty_state_view).height > 0)
    }

    @Test
    fun deleteStickerAfterConfirmingEmptiesItsSlot() {
        storePack(2)
        val detail = open(2)
        // A click on a filled slot only asks for confirmation; nothing is deleted before confirm.
        slot(detail, 1).performClick()
        confirm()
        waitUntil { detail.stickerAdapter.stickers.size == 1 && shown(detail, 1, R.id.empty_state_view) }
        assertEquals(listOf("s2.webp"), StickerDatabase.invoke(context).stickerDao().selectAllById("p1").map { it.imageFileName })
        // Slot 2 still holds s2.webp: the remaining sticker keeps its slot instead of moving up to
        // slot 1.
        assertFalse(shown(detail, 2, R.id.empty_state_view))
    }

    @Test
    fun clearTrayEmptiesIt() {
        storePack(2)
        val detail = open(2)
        // Clearing the tray starts from a long click on the tray image, not from a click on the
        // slot.
        slot(detail, 0).findViewById<View>(R.id.tray_image).performLongClick()
        confirm()
        waitUntil { shown(detail, 0, R.id.empty_tray_view) }
        // A cleared tray is stored as an empty file name, not as null.
        assertEquals("", dao.selectById("p1")!!.trayImageFile)
    }

    @Test
    fun renameAndDeleteThroughTheMoreMenu() {
        storePack(2)
        val detail = open(2)
        moreMenu(detail, R.id.rename_button)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.sticker_pack_name_et).setText("Kittens")
        dialog.findViewById<EditText>(R.id.sticker_pack_author_et).setText("Zoe")
        dialog.findViewById<View>(R.id.save_btn).performClick()
        // The header changes in place, without reopening the screen.
        waitUntil { text(detail, R.id.tvStickerPackName) == "Kittens" && text(detail, R.id.tvStickerPackAuthor) == "Zoe" }
        assertEquals("Kittens", dao.selectById("p1")!!.name)

        // Deleting through the same menu after the rename removes the pack and closes the screen.
        moreMenu(detail, R.id.delete_button)
        confirm()
        waitUntil { detail.isFinishing }
        assertNull(dao.selectById("p1"))
    }

    /**
     * Installs an enabled package under the messenger's package name in Robolectric's package
     * manager, so that a lookup of that name finds an app.
     */
    private fun registerMessenger() = shadowOf(context.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.whatsapp"
        applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp"; enabled = true }
    })

    @Test
    fun addToMessengerSendsEnableIntentAndOkMarksAdded() {
        storePack(2)
        registerMessenger()
        val detail = open(2)
        detail.findViewById<View>(R.id.button_add_pack_to_whatsapp).performClick()
        // The add button starts an activity for a result; when no intent was sent, the assertion
        // message shows the latest toast to tell why.
        val sent = shadowOf(detail).nextStartedActivityForResult
        assertEquals("no intent; toast: " + ShadowToast.getTextOfLatestToast(), 87, sent?.requestCode)
        // The started intent carries the enable intent in EXTRA_INTENT, whose extras name the pack
        // by id and name and give the provider authority.
        val enable = sent.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.action)
        assertEquals("p1", enable.getStringExtra("sticker_pack_id"))
        assertEquals("Cats", enable.getStringExtra("sticker_pack_name"))
        assertEquals("com.elvalia.sticker_maker.stickercontentprovider", enable.getStringExtra("sticker_pack_authority"))

        // the messenger refusing the pack: its reason shows
        shadowOf(detail).receiveResult(sent.intent, Activity.RESULT_CANCELED, Intent().putExtra("validation_error", "too small"))
        // A refusal shows the reason from validation_error inside the title_validation_error text.
        assertEquals(context.getString(R.string.title_validation_error, "too small"), ShadowToast.getTextOfLatestToast())

        // RESULT_OK with no data marks the pack whitelisted in the database and swaps the add
        // button for the already-added label.
        shadowOf(detail).receiveResult(sent.intent, Activity.RESULT_OK, null)
        waitUntil { dao.selectById("p1")!!.isWhitelisted && detail.findViewById<View>(R.id.already_added_to_whatsapp).visibility == View.VISIBLE }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.button_add_pack_to_whatsapp).visibility)
    }

    @Test
    fun invalidPackShowsValidationMessageAndSendsNothing() {
        // A pack with no stickers fails the check before anything is sent.
        storePack(0)
        registerMessenger()
        val detail = open(0)
        detail.findViewById<View>(R.id.button_add_pack_to_whatsapp).performClick()
        // The expected toast is the sticker count message built from 1, 30 and the stored count 0.
        assertEquals(context.getString(R.string.sticker_validation_sticker_count, 1, 30, 0), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(detail).nextStartedActivity)
    }
}
