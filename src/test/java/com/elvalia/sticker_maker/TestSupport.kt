/*
 * Helpers shared by the tests. resetDatabase closes and forgets the StickerDatabase singleton
 * through reflection, storePack writes a pack's rows and real image files, and startApp goes from
 * the launcher intent through the splash screen to the main screen. waitUntil is how every test
 * waits: it drains the main looper and polls a condition, so work finished on background threads,
 * and the UI updates it posts, become visible. resetDatabase belongs in each test's @Before, ahead
 * of any storePack.
 */
package com.elvalia.sticker_maker

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.elvalia.sticker_maker.data.db.StickerDatabase
import com.elvalia.sticker_maker.data.sticker.Sticker
import com.elvalia.sticker_maker.data.sticker.StickerPack
import com.elvalia.sticker_maker.ui.SplashActivity
import com.elvalia.sticker_maker.ui.stickerpack.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Shared steps of the tests: a fresh database per test, waiting for Room's background work, and
 * starting the app as the launcher does.
 */
object TestSupport {

    fun resetDatabase() {
        // Reaches the field named instance; if that field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        val field = StickerDatabase::class.java.getDeclaredField("instance")
        // setAccessible lets the field be read and written whatever its visibility.
        field.isAccessible = true
        (field.get(null) as StickerDatabase?)?.close()
        // The old database was closed above when there was one (the ?. skips this on a run's first
        // test); get and set with a null receiver work only on a static field.
        field.set(null, null)
    }

    /** Runs the main looper until the condition holds; Room's writes run on its own threads. */
    fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs every task already due on the main looper, including ones posted there from
            // background threads.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The condition is tried before the deadline check, so with the default 5000 ms it
            // gets up to about 500 tries, 10 ms apart; after that check throws
            // IllegalStateException with this message.
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            Thread.sleep(10)
        }
    }

    /** Stores a pack with [stickerFiles] as real 512px WebP stickers in slots 1.. and [tray] as a real 96px PNG. */
    fun storePack(id: String, name: String, publisher: String, stickerFiles: List<String> = emptyList(), tray: String? = null): StickerPack {
        val context = RuntimeEnvironment.getApplication()
        val db = StickerDatabase.invoke(context)
        // tray is kept in the row as given; with null, no tray file is written below.
        val pack = StickerPack(id, name, publisher, tray)
        // Files go to filesDir/id, the folder of this pack; mkdirs on a folder that already exists
        // changes nothing.
        val folder = File(context.filesDir, id).apply { mkdirs() }
        val image = { file: String, size: Int, format: Bitmap.CompressFormat ->
            File(folder, file).outputStream().use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }.compress(format, 90, it) }
        }
        // runBlocking returns only after the rows are written, so callers can open screens on them
        // at once.
        runBlocking {
            db.stickerPackDao().insertStickerPack(pack)
            stickerFiles.forEachIndexed { i, file ->
                image(file, 512, Bitmap.CompressFormat.WEBP_LOSSLESS)
                // Slots count from 1: s1.webp goes to slot 1, s2.webp to slot 2.
                db.stickerDao().addSticker(Sticker(file, i + 1).apply { packId = id })
            }
        }
        // The tray file is written after the rows; a null tray writes nothing.
        tray?.let { image(it, 96, Bitmap.CompressFormat.PNG) }
        return pack
    }

    /** Starts the launcher activity as the home screen does and returns the main screen it opens. */
    fun startApp(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        // The !! fails when the manifest names no launcher activity for the package.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The splash controller is not kept; only the activity it starts matters.
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        var next: Intent? = null
        waitUntil { next = shadowOf(context).nextStartedActivity; next != null }
        // The main screen is built from that intent, so it gets whatever extras the splash put in.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }
}
