/*
 * Robolectric tests that start library screens, dialogs and views of the build directly and check
 * what they show: an ad splash that closes itself, a preference screen, a rating request dialog,
 * square views in landscape and a version dialog. Each test builds its class, runs the main looper
 * so posted work completes, and reads the views or fragment it finds. The database is reset first
 * because the version dialog test starts the whole app on top of it.
 */
package com.elvalia.sticker_maker

import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceFragment
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elvalia.ads.AdSplashActivity
import com.elvalia.photoactivity.PhotoPreferenceActivity
import com.elvalia.playversionmessage.PlayStoreVersionDialog
import com.elvalia.ratelib.AppiraterBase
import com.elvalia.ratelib.RatingRequestDialogFragment
import com.elvalia.squareview.SquareImageButton
import com.elvalia.squareview.SquareImageSwitcherUnPadded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Screens in the build that nothing routes to: each is started directly and shows its own views. */
@RunWith(RobolectricTestRunner::class)
class UnroutedScreensTest {

    @Before
    fun setUp() = TestSupport.resetDatabase()

    /**
     * Runs only tasks due now; delayed ones need idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun adSplashShowsItsLayoutThenClosesItself() {
        val activity = Robolectric.buildActivity(AdSplashActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<View>(R.id.interstitial_splash_screen))
        // Moves the looper clock on by 800 ms so that tasks delayed up to then run; by then the
        // splash must have called finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun photoPreferencesShowToolbarAndVersion() {
        val activity = Robolectric.buildActivity(PhotoPreferenceActivity::class.java).setup().get()
        idle()
        // The toolbar must have a navigation icon set.
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
        // The screen uses the framework PreferenceFragment and fragmentManager, both deprecated,
        // hence the suppressions.
        @Suppress("DEPRECATION")
        val prefs = activity.fragmentManager.findFragmentById(R.id.content_frame) as PreferenceFragment
        // The version preference's title is read from the fragment and must be Version 1.0.
        @Suppress("DEPRECATION")
        assertEquals("Version 1.0", prefs.findPreference("version").title)
    }

    @Test
    fun appiraterShowsRatingRequestWithAppName() {
        val controller = Robolectric.buildActivity(AppiraterBase::class.java).setup()
        val activity = controller.get()
        idle()
        // left and come back to while the request is still open
        controller.pause().stop().restart().start().resume()
        idle()
        // Exactly one fragment carries that tag, so coming back must not show a second rating
        // request.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == "fragment_edit_name" })
        val dialog = activity.supportFragmentManager.findFragmentByTag("fragment_edit_name") as RatingRequestDialogFragment
        val text = dialog.requireView().findViewById<TextView>(R.id.irr_nudge_text).text.toString()
        // The nudge text puts the app name from resources into the question.
        assertEquals("Do you enjoy ${activity.getString(R.string.app_name)}?", text)
        dialog.requireView().findViewById<View>(R.id.irr_nudge_decline_btn).performClick()
        // Declining switches the same dialog to its feedback layout rather than closing it.
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.irr_feedback_layout).visibility)
    }

    /**
     * The land qualifier runs this test with a landscape configuration.
     */
    @Test
    @Config(qualifiers = "land")
    fun squareViewsKeepASizeInLandscape() {
        val context = RuntimeEnvironment.getApplication()
        // AT_MOST 300 on both sides lets each view choose any size up to 300.
        val spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST)
        for (view in listOf(SquareImageButton(context), SquareImageSwitcherUnPadded(context))) {
            view.measure(spec, spec)
            // Each view must come out square, nonzero and within the bound.
            assertTrue(view.measuredWidth in 1..300 && view.measuredWidth == view.measuredHeight)
        }
    }

    @Test
    fun playStoreVersionDialogShowsMessageAndFatalUpdateClosesHost() {
        // The full app is started so the dialog has a real activity to show on and to finish.
        val host = TestSupport.startApp()
        PlayStoreVersionDialog().apply {
            // The arguments are read by key: title and msg fill the texts, and with err 0 the test
            // expects the positive button to finish the host too.
            arguments = Bundle().apply { putString("title", "New version"); putString("msg", "Please update"); putInt("err", 0) }
            show(host.supportFragmentManager, "version")
        }
        idle()
        val root = (host.supportFragmentManager.findFragmentByTag("version") as PlayStoreVersionDialog).requireView()
        assertEquals("New version", root.findViewById<TextView>(R.id.md_styled_dialog_title).text.toString())
        assertEquals("Please update", root.findViewById<TextView>(R.id.md_styled_dialog_description).text.toString())
        root.findViewById<View>(R.id.md_positive_button).performClick()
        // The positive button opens the store page for this app's package.
        assertEquals("market://details?id=com.elvalia.sticker_maker", shadowOf(host).nextStartedActivity.dataString)
        assertTrue(host.isFinishing)
    }
}
