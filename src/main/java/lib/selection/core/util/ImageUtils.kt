/*
 * Gives an image as a size-capped bitmap or as a file path. decodeSampledBitmap shrinks in two
 * steps. getDataColumn asks a provider for a path, while getGalleryPath copies the content into
 * the cache instead. The path helpers answer null on any exception.
 */
package lib.selection.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

object ImageUtils {

    /**
     * Decodes the file at path, halving while either side is over maxSize, then scales it down so
     * that its longer side is at most maxSize. Null for a null path or an undecodable file.
     */
    fun decodeSampledBitmap(path: String?, maxSize: Int): Bitmap? {
        if (path == null) return null
        // This pass reads only the size and decodes no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sampleSize = 1
        // For 3000 by 2000 with maxSize 1000, 1500 passes while 750 and 500 fail, so sampleSize is
        // 2. The decode gives 1500 by 1000, and scale 1000/1500 then yields 1000 by 666.
        while (bounds.outWidth / (sampleSize * 2) >= maxSize || bounds.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: return null
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= maxSize) return bitmap
        val scale = maxSize.toFloat() / longer
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }

    /** The _data column (file path) of the first row the query gives, or null. */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        if (uri == null) return null
        return try {
            // A provider without a _data column makes getColumnIndexOrThrow throw, which is caught
            // below; use closes the cursor.
            context.contentResolver.query(uri, arrayOf("_data"), selection, selectionArgs, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("_data")) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Copies the image behind a gallery/photos content uri into the cache and gives its path. */
    fun getGalleryPath(context: Context, uri: Uri): String? {
        return try {
            // The name is fixed, so each call overwrites the copy made by the one before.
            val file = File(context.cacheDir, "gallery_image")
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return null
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
