/*
 * Encodes a bitmap as WEBP at quality 75 and writes it to a file, shrinking the image until its
 * encoded size is within an eighth of the given limit. The extension function just forwards its
 * receiver to the object. The bitmap passed in is redrawn in place, so the caller's bitmap ends up
 * holding the shrunk image inside a transparent border.
 */
package app.ui2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

// The form StickerPackUtils calls.
fun Bitmap.compressToWebp(file: File, maxBytesLimit: Long) = BitmapCompressor.compressToWebp(this, file, maxBytesLimit)

object BitmapCompressor {

    fun compressToWebp(bitmap: Bitmap, file: File, maxBytesLimit: Long) {

        val folder = file.parentFile!!
        // A limit of 800 allows at most 100 encoded bytes.
        val maxBytes = maxBytesLimit / 8

        if (!folder.exists()) {
            folder.mkdirs()
        }

        // An existing file is removed before a new stream opens on the same path.
        if (file.exists()) {
            file.delete()
        }

        var outputStream: ByteArrayOutputStream
        var bytesSize: Long
        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(file)
            do {
                outputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.WEBP, 75, outputStream)
                bytesSize = outputStream.toByteArray().size.toLong()
                if (bytesSize > maxBytes) {
                    val decreaseAmount = 40
                    // Each pass scales the whole current bitmap, borders included, 40 pixels
                    // smaller in each dimension. For example, a 512 by 512 bitmap gets 472 by 472
                    // content drawn at offset 20. A side of 40 or less gives a width or height
                    // that is not positive.
                    val scaledBitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        bitmap.width - decreaseAmount,
                        bitmap.height - decreaseAmount,
                        true
                    )
                    // Draw the shrunk image centred on the cleared original bitmap, which keeps its size.
                    val canvas = Canvas(bitmap)
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                    canvas.drawBitmap(
                        scaledBitmap,
                        (decreaseAmount / 2).toFloat(),
                        (decreaseAmount / 2).toFloat(),
                        null
                    )
                }
            } while (bytesSize > maxBytes)
            // Only the last compression, the first within the limit, is written. Any exception is
            // printed and the file closed.
            fileOutputStream.write(outputStream.toByteArray())
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            fileOutputStream?.close()
        }

    }
}
