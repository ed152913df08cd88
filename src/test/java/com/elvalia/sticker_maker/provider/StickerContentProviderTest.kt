/*
 * Checks the sticker content provider end to end on a real database. Two packs are stored, p1 with
 * one sticker and p2 with four, each with small marker files in filesDir. The provider is then
 * registered under its authority and queried through the application's ContentResolver. The
 * queries cover metadata for all packs, for one pack and for an unknown id, the sticker rows per
 * pack, the MIME type per file, and the bytes of the files served.
 */
package com.elvalia.sticker_maker.provider

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.elvalia.sticker_maker.TestSupport
import com.elvalia.sticker_maker.data.db.StickerDatabase
import com.elvalia.sticker_maker.data.sticker.Sticker
import com.elvalia.sticker_maker.data.sticker.StickerPack
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StickerContentProviderTest {
    /**
     * Must match the authority the provider is registered under below and that every URI here
     * uses.
     */
    private val authority = "com.elvalia.sticker_maker.stickercontentprovider"
    private fun uri(path: String) = Uri.parse("content://$authority/$path")

    @Test
    fun servesPacksStickersAndFiles() {
        // There is no @Before in this class, so the database reset happens inline first.
        TestSupport.resetDatabase()
        val ctx = RuntimeEnvironment.getApplication()
        val db = StickerDatabase.invoke(ctx)
        runBlocking {
            for ((id, count) in listOf("p1" to 1, "p2" to 4)) {
                db.stickerPackDao().insertStickerPack(StickerPack(id, "Pack $id", "Me", "tray.png"))
                File(ctx.filesDir, id).mkdirs()
                // The bytes only mark the file and are not a real image; the test compares them
                // when they are read back.
                File(ctx.filesDir, "$id/tray.png").writeBytes(byteArrayOf(1, 2, 3))
                for (i in 1..count) {
                    db.stickerDao().addSticker(Sticker("s$i.webp", i).apply { packId = id })
                    // Each sticker file holds 9 and then its slot, so s3.webp of p2 holds 9, 3.
                    File(ctx.filesDir, "$id/s$i.webp").writeBytes(byteArrayOf(9, i.toByte()))
                }
            }
        }
        // Registers the provider with Robolectric under the authority, so the resolver routes
        // these content URIs to it.
        Robolectric.setupContentProvider(StickerContentProvider::class.java, authority)
        val resolver = ctx.contentResolver

        resolver.query(uri("metadata"), null, null, null, null)!!.use { c ->
            assertEquals(2, c.count)
            c.moveToFirst()
            // The first row must be p1, the pack stored first.
            assertEquals("p1", c.getString(c.getColumnIndexOrThrow("sticker_pack_identifier")))
            assertEquals("Pack p1", c.getString(c.getColumnIndexOrThrow("sticker_pack_name")))
            assertEquals("tray.png", c.getString(c.getColumnIndexOrThrow("sticker_pack_icon")))
            // image_data_version is expected to be 1 for a newly stored pack.
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("image_data_version")))
        }
        resolver.query(uri("metadata/p2"), null, null, null, null)!!.use { c ->
            assertEquals(1, c.count); c.moveToFirst()
            assertEquals("Me", c.getString(c.getColumnIndexOrThrow("sticker_pack_publisher")))
        }
        // An unknown id gives an empty cursor, not null.
        resolver.query(uri("metadata/none"), null, null, null, null)!!.use { assertEquals(0, it.count) }
        // one sticker is padded to three rows; four stay four
        resolver.query(uri("stickers/p1"), null, null, null, null)!!.use { c ->
            assertEquals(3, c.count); c.moveToFirst()
            // The first row is the real sticker; the rows after it are the padding.
            assertEquals("s1.webp", c.getString(c.getColumnIndexOrThrow("sticker_file_name")))
        }
        resolver.query(uri("stickers/p2"), null, null, null, null)!!.use { assertEquals(4, it.count) }
        // The type follows the file extension: webp for stickers, png for the tray.
        assertEquals("image/webp", resolver.getType(uri("stickers_asset/p2/s3.webp")))
        assertEquals("image/png", resolver.getType(uri("stickers_asset/p1/tray.png")))

        resolver.openAssetFileDescriptor(uri("stickers_asset/p2/s3.webp"), "r")!!.use {
            // Reading back gives exactly the bytes written for s3.webp.
            assertArrayEquals(byteArrayOf(9, 3), it.createInputStream().readBytes())
        }
        resolver.openAssetFileDescriptor(uri("stickers_asset/p1/tray.png"), "r")!!.use {
            assertArrayEquals(byteArrayOf(1, 2, 3), it.createInputStream().readBytes())
        }
        // A file name the pack does not have gives null rather than an exception.
        assertNull(resolver.openAssetFileDescriptor(uri("stickers_asset/p1/other.webp"), "r"))
    }
}
