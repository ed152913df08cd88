/*
 * Covers creating, renaming and deleting sticker packs from the main screen, checking both the
 * list the adapter shows and the rows stored through StickerDatabase. setUp empties the database
 * before each test. storePack seeds a pack with a fixed identifier, and startApp launches the main
 * activity that lists it. Each change goes through the real dialogs and popups, and the test then
 * waits until the adapter and the dao agree on the result.
 */
package com.elvalia.sticker_maker

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.elvalia.sticker_maker.TestSupport.startApp
import com.elvalia.sticker_maker.TestSupport.storePack
import com.elvalia.sticker_maker.TestSupport.waitUntil
import com.elvalia.sticker_maker.data.db.StickerDatabase
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity
import com.elvalia.sticker_maker.ui.stickerpack.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PackActionsTest {

    /**
     * A getter, so every access asks StickerDatabase for the dao using the application context.
     */
    private val dao get() = StickerDatabase.invoke(RuntimeEnvironment.getApplication()).stickerPackDao()

    @Before
    fun setUp() = TestSupport.resetDatabase()

    /**
     * Reduces the adapter items to name-publisher pairs, so a whole list compares in a single
     * equality check.
     */
    private fun names(main: MainActivity) = main.adapter.items.map { it.name to it.publisher }

    /**
     * The dialog appears after the tap, so the fragment is looked up only once the wait has found
     * it under its tag.
     */
    private fun createDialog(main: MainActivity): DialogFragment {
        main.binding.createNewPack.performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("sticker_dialog") != null }
        return main.supportFragmentManager.findFragmentByTag("sticker_dialog") as DialogFragment
    }

    @Test
    fun createPackStoresItAndOpensDetail() {
        val main = startApp()
        val dialog = createDialog(main)
        val view = dialog.requireView()
        view.findViewById<EditText>(R.id.editTextStickerPackName).setText("Cats")
        view.findViewById<EditText>(R.id.editTextStickerPackAuthor).setText("Ann")
        // The counter shows the current name length over the limit: "Cats" has 4 characters, which
        // gives 4/30.
        assertEquals("4/30", view.findViewById<TextView>(R.id.tvStickerPackNameLength).text.toString())
        view.findViewById<TextView>(R.id.btnCreate).performClick()

        waitUntil { names(main) == listOf("Cats" to "Ann") }
        // next is filled inside the wait lambda because nextStartedActivity hands out an intent
        // only once. Keeping it lets the checks below read that same intent.
        var next: android.content.Intent? = null
        waitUntil { next = shadowOf(main).nextStartedActivity; next != null }
        assertEquals(StickerPackDetailActivity::class.java.name, next!!.component!!.className)
        // The detail screen receives the identifier that the database stored for the new pack.
        assertEquals(dao.selectAll().single().identifier, next!!.getStringExtra("com.elvalia.sticker_maker.EXTRA_STICKER_PACK_ID"))
    }

    @Test
    fun createWithEmptyNameIsRefused() {
        val main = startApp()
        val view = createDialog(main).requireView()
        view.findViewById<EditText>(R.id.editTextStickerPackAuthor).setText("Ann")
        // With only the author filled in, creation is refused with a toast and no row is written.
        view.findViewById<TextView>(R.id.btnCreate).performClick()
        waitUntil { true }
        assertEquals(main.getString(R.string.sticker_pack_name_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(0, dao.selectAll().size)
    }

    /**
     * Waits for the single seeded pack's row, then taps its more button. That opens a popup
     * window, which the tests read back through the application shadow.
     */
    private fun openMoreMenu(main: MainActivity) {
        val list = main.binding.stickerPackRecyclerView
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).findViewById<android.view.View>(R.id.iv_more).performClick()
    }

    @Test
    fun renameThroughMoreMenu() {
        storePack("p1", "Cats", "Ann")
        val main = startApp()
        openMoreMenu(main)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<TextView>(R.id.rename_button).performClick()
        // The rename dialog is an AppCompat AlertDialog reached through ShadowDialog, whereas the
        // delete confirmation below is a platform AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.findViewById<EditText>(R.id.sticker_pack_name_et)!!.setText("Kittens")
        dialog.findViewById<EditText>(R.id.sticker_pack_author_et)!!.setText("Zoe")
        dialog.findViewById<TextView>(R.id.save_btn)!!.performClick()
        // the list shows what the database holds after the update
        waitUntil { dao.selectById("p1")!!.name == "Kittens" }
        waitUntil { names(main) == listOf("Kittens" to "Zoe") }
    }

    @Test
    fun deleteOnlyAfterConfirming() {
        storePack("p1", "Cats", "Ann")
        val main = startApp()
        openMoreMenu(main)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<TextView>(R.id.delete_button).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button cancels the delete, so the single pack is still stored afterwards.
        waitUntil { true }
        assertEquals(1, dao.selectAll().size)

        // The popup is opened a second time for the confirming path. The positive button must
        // remove the pack from both the adapter and the database.
        openMoreMenu(main)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<TextView>(R.id.delete_button).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { main.adapter.items.isEmpty() }
        assertNull(dao.selectById("p1"))
    }
}
