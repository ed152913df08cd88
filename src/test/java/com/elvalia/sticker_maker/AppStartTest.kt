/*
 * Launches the app with two stored packs or with none and checks what the main screen shows. With
 * packs, each card shows its name and publisher in storage order, the first tray image loads, and
 * the list is shown while the empty state is gone. Without packs, the empty state appears and the
 * list is hidden.
 */
package com.elvalia.sticker_maker

import android.view.View
import android.widget.TextView
import com.elvalia.sticker_maker.TestSupport.startApp
import com.elvalia.sticker_maker.TestSupport.storePack
import com.elvalia.sticker_maker.TestSupport.waitUntil
import com.facebook.drawee.view.SimpleDraweeView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Before
    fun setUp() = TestSupport.resetDatabase()

    @Test
    fun launcherShowsStoredPacksAfterSplash() {
        storePack("p1", "Cats", "Ann", tray = "tray.png")
        storePack("p2", "Dogs", "Bob")

        val main = startApp()
        val list = main.binding.stickerPackRecyclerView
        // Waits for both the adapter count and the laid-out children, because getChildAt below
        // reads views.
        waitUntil { list.adapter?.itemCount == 2 && list.childCount == 2 }

        val shown = (0 until list.childCount).map { i ->
            val card = list.getChildAt(i)
            card.findViewById<TextView>(R.id.name_text).text.toString() to
                card.findViewById<TextView>(R.id.publisher_text).text.toString()
        }
        assertEquals(listOf("Cats" to "Ann", "Dogs" to "Bob"), shown)
        // Only p1 was stored with a tray, so the first card's image is the one to wait for.
        waitUntil { list.getChildAt(0).findViewById<SimpleDraweeView>(R.id.tray_image).hierarchy.hasImage() }
        assertEquals(View.VISIBLE, main.binding.packListContainer.visibility)
        assertEquals(View.GONE, main.binding.emptyStateLayout.visibility)
    }

    @Test
    fun launcherShowsEmptyStateWithoutPacks() {
        val main = startApp()
        waitUntil { main.binding.emptyStateLayout.visibility == View.VISIBLE }
        assertEquals(View.GONE, main.binding.packListContainer.visibility)
    }
}
