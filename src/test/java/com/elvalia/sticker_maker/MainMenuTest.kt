/*
 * Drives the main screen under Robolectric and checks where each menu entry leads: the drawer
 * items, the about popup's share, contact and rate buttons, the back-key exit sheet, and the
 * address lines when no network answers. Each test starts from an emptied database in setUp and a
 * MainActivity launched by TestSupport.startApp. Outgoing screens are read back with
 * shadowOf(main).nextStartedActivity, which hands out each started intent only once, so every
 * action is checked right after it fires. Drawer items go through runDrawerItem, which opens the
 * drawer, fires the item and waits for the drawer to close before reading the intent.
 */
package com.elvalia.sticker_maker

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.elvalia.dialogslib.actionbottomsheet.ActionBottomSheetDialog
import com.elvalia.dialogslib.rate.noreward.RateDialogNoRewardFragment
import com.elvalia.sticker_maker.TestSupport.startApp
import com.elvalia.sticker_maker.TestSupport.waitUntil
import com.elvalia.sticker_maker.ui.stickerpack.main.MainActivity
import com.telriro.premiumhelper.ui.settings.PHSettingsActivity
import com.telriro.premiumhelper.ui.startlikepro.StartLikeProActivity
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {

    @Before
    fun setUp() = TestSupport.resetDatabase()

    /** Lets the drawer slide: the clock moves on and the drawing pass that Robolectric skips calls computeScroll. */
    private fun slide(drawer: DrawerLayout, until: () -> Boolean) {
        // Forty steps of 50 ms give the slide up to two seconds of simulated time. The loop
        // returns as soon as the condition holds, and the final assertTrue fails a drawer that
        // never reached the wanted state.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer.computeScroll()
            if (until()) return
        }
        assertTrue(until())
    }

    /**
     * Returns the intent the item started, or null when it started none, as with the rate entry,
     * which shows a dialog instead.
     */
    private fun runDrawerItem(main: MainActivity, id: Int): Intent? {
        val drawer = main.binding.drawerLayout
        main.binding.hamburgerImage.performClick()
        slide(drawer) { drawer.isDrawerOpen(GravityCompat.START) }
        // The item is fired through the menu rather than by tapping its row. The second slide
        // waits for the close animation, so the next call starts from a closed drawer.
        main.binding.navigationView.menu.performIdentifierAction(id, 0)
        slide(drawer) { !drawer.isDrawerVisible(GravityCompat.START) }
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun drawerItemsOpenTheirScreensWithTheConfiguredValues() {
        val main = startApp()

        // The !! fails the test at once when the item starts no screen.
        val settings = runDrawerItem(main, R.id.nav_settings)!!
        assertEquals(PHSettingsActivity::class.java.name, settings.component!!.className)
        assertEquals(main.getString(R.string.ph_support_email), settings.getStringExtra("support_email"))
        assertEquals(main.getString(R.string.ph_support_email_vip), settings.getStringExtra("support_email_vip"))

        // The user is unpaid: the regular address.
        val mail = runDrawerItem(main, R.id.nav_support)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:" + main.getString(R.string.ph_support_email)), mail.data)

        val terms = runDrawerItem(main, R.id.nav_terms)!!
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals(Uri.parse(main.getString(R.string.ph_terms_link)), terms.data)
        assertEquals(Uri.parse(main.getString(R.string.ph_privacy_policy_link)), runDrawerItem(main, R.id.nav_privacy)!!.data)

        assertEquals(StartLikeProActivity::class.java.name, runDrawerItem(main, R.id.nav_premium)!!.component!!.className)

        // The rate entry starts no activity; it leaves a dialog fragment tagged ph_rate_dialog on
        // screen instead.
        assertNull(runDrawerItem(main, R.id.nav_rate))
        assertTrue((main.supportFragmentManager.findFragmentByTag("ph_rate_dialog") as DialogFragment).dialog!!.isShowing)
    }

    @Test
    fun aboutMenuSharesContactsAndRates() {
        val main = startApp()
        val about = main.binding.popupAboutMenu

        about.shareAppButton.performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the share text is read from
        // that inner intent.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=" + main.packageName))

        about.contactUsButton.performClick()
        assertEquals(Uri.parse("mailto:" + main.getString(R.string.ph_support_email)), shadowOf(main).nextStartedActivity.data)

        about.rateUsButton.performClick()
        // The condition is already true, so this call only gives the one pass through waitUntil
        // before the dialog is looked up by its tag.
        waitUntil { true }
        val rate = main.supportFragmentManager.findFragmentByTag("rate") as RateDialogNoRewardFragment
        assertTrue(rate.dialog!!.isShowing)
        assertTrue(rate.binding.buttonStar5.isSelected)
        rate.binding.buttonClose.performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("rate") == null }
        assertEquals(Uri.parse("market://details?id=" + main.packageName), shadowOf(main).nextStartedActivity.data)
    }

    /**
     * Sends a full down and up pair of the back key, then waits for the exit sheet. single() fails
     * if no sheet or more than one sheet is attached.
     */
    private fun pressBack(main: MainActivity): ActionBottomSheetDialog {
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        waitUntil { main.supportFragmentManager.fragments.any { it is ActionBottomSheetDialog } }
        return main.supportFragmentManager.fragments.filterIsInstance<ActionBottomSheetDialog>().single()
    }

    @Test
    fun backAsksBeforeExiting() {
        val main = startApp()

        val sheet = pressBack(main)
        assertTrue(sheet.dialog!!.isShowing)
        assertEquals(main.getString(R.string.eye_really_exit), sheet.binding.textViewTitle.text.toString())
        // The secondary button dismisses the sheet and keeps the activity running; the primary
        // button, pressed on a fresh sheet below, finishes the activity.
        sheet.binding.buttonActionSecondary.performClick()
        waitUntil { main.supportFragmentManager.fragments.none { it is ActionBottomSheetDialog } }
        assertFalse(main.isFinishing)

        pressBack(main).binding.buttonActionPrimary.performClick()
        waitUntil { true }
        assertTrue(main.isFinishing)
    }

    @Test
    fun ipLineStaysEmptyWithoutNetwork() {
        val main = startApp()
        // The fetch on Dispatchers.IO has ended and written its answer.
        waitUntil(15000) { main.lifecycleScope.coroutineContext.job.children.none() }
        // With no network answer, both address lines stay empty and the activity does not close.
        assertEquals("", main.binding.tvIpv4.text.toString())
        assertEquals("", main.binding.tvIpv4NoPack.text.toString())
        assertFalse(main.isFinishing)
    }
}
