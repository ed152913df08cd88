/*
 * Launches the app the way the launcher does and follows it from the splash to the main screen.
 * The splash is built from the package's launch intent. The intent it starts next is caught in a
 * wait and used to build MainActivity. The run then waits until the view model's pack list holds a
 * value, and only after that reads the screen's text and draws it.
 */
package com.elvalia.sticker_maker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elvalia.sticker_maker.TestSupport.waitUntil
import com.elvalia.sticker_maker.ui.SplashActivity
import com.elvalia.sticker_maker.ui.stickerpack.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric as the home screen would (README: `mvn test -Dtest=StartApp`),
 * prints what the main screen shows and draws the splash and the main screen to target/splash.png
 * and target/main.png.
 * Not a test: its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        shot(splash, "target/splash.png")
        var next: Intent? = null
        waitUntil { next = shadowOf(app).nextStartedActivity; next != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitUntil { main.viewModel.stickerPacks.value != null }
        println("Main screen shows:")
        printTexts(main.window.decorView, "  ")
        shot(main, "target/main.png")
    }

    private fun printTexts(view: View, indent: String) {
        // Hidden views and their whole subtree are skipped. Only non-empty TextViews are printed,
        // in depth-first order, all with the same indent.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(indent + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }

    private fun shot(activity: Activity, path: String) {
        val view = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from getting a zero size when the decor view has no
        // layout; the printed size would then read 0x0.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value has no effect. The path is relative to the working
        // directory, and opening the stream fails if target/ does not exist.
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $path (${view.width}x${view.height})")
    }
}
