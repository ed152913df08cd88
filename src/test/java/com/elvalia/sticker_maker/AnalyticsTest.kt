/*
 * Checks that user actions reach the event list recorded by FirebaseAnalytics, in order, and that
 * EventBox refuses to post before it has a backend. The first test creates a pack through the main
 * screen's dialog, follows the started intent into the detail screen and taps the tray. The second
 * test swaps EventBox.backend out and restores it in finally, so the post after it goes through.
 */
package com.elvalia.sticker_maker

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.elvalia.sticker_maker.TestSupport.startApp
import com.elvalia.sticker_maker.TestSupport.waitUntil
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.LoggedEvent
import net.elvalia.analyticslib.EventData
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Before
    fun setUp() {
        TestSupport.resetDatabase()
        // Events from earlier tests would otherwise be part of the exact list compared below.
        FirebaseAnalytics.clear()
    }

    @Test
    fun createPackAndTapTrayReachAnalyticsInOrder() {
        val main = startApp()
        main.binding.createNewPack.performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("sticker_dialog") != null }
        // The fragment is looked up again after the wait, and requireView throws if its view is
        // not created yet.
        val dialog = (main.supportFragmentManager.findFragmentByTag("sticker_dialog") as DialogFragment).requireView()
        dialog.findViewById<EditText>(R.id.editTextStickerPackName).setText("Cats")
        dialog.findViewById<EditText>(R.id.editTextStickerPackAuthor).setText("Ann")
        dialog.findViewById<View>(R.id.btnCreate).performClick()

        var next: Intent? = null
        // Create starts the detail screen. Its intent is taken from the shadow and the activity is
        // built from it by hand.
        waitUntil { next = shadowOf(main).nextStartedActivity; next != null }
        val detail = Robolectric.buildActivity(StickerPackDetailActivity::class.java, next).setup().get()
        val grid = detail.findViewById<RecyclerView>(R.id.stickers_recycler_view)
        // The cell at position 0 exists only once the grid has laid it out.
        waitUntil { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tray_image).performClick()

        // The whole list is compared, so any extra event or a swapped order fails.
        assertEquals(
            listOf(LoggedEvent("main_newpack_create_clicked", emptyMap()), LoggedEvent("trayicon_clicked", emptyMap())),
            FirebaseAnalytics.events
        )
    }

    @Test
    fun eventPostedBeforeInitializeThrowsAndIsNotKept() {
        val backend = EventBox.backend
        EventBox.backend = null
        try {
            val error = assertThrows(IllegalStateException::class.java) {
                EventBox.post(Event("main_share_app_clicked", EventData(), null))
            }
            assertEquals("Did you forget to add EventBox.initialize() in your Application onCreate().", error.message)
        } finally {
            // Restored in finally so a failed assertion cannot leave EventBox without a backend
            // for later tests.
            EventBox.backend = backend
        }
        EventBox.post(Event("main_contactus_clicked", EventData().apply { put("from", "menu"); put("count", 2) }, null))
        // Only the second post is logged: the one refused without a backend is not kept. Its
        // params arrive unchanged, including the Int 2.
        assertEquals(listOf(LoggedEvent("main_contactus_clicked", mapOf("from" to "menu", "count" to 2))), FirebaseAnalytics.events)
    }
}
