/*
 * Turns a raw resource into a read-only MappedByteBuffer through a cache copy named after the
 * resource id, such as model_<id>; later calls with the same id skip the copy and map the existing
 * file.
 */
package com.elvalia.securitylib

import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

/**
 * Hands out the app's bundled models as memory-mapped buffers.
 */
class SecurityLib {

    companion object {
        /** Copies the raw resource to the cache once and maps it read-only. */
        fun getModel(context: Context, rawId: Int): MappedByteBuffer {
            val file = File(context.cacheDir, "model_$rawId")
            if (!file.exists()) {
                context.resources.openRawResource(rawId).use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
            }
            // The buffer stays valid after use closes the RandomAccessFile, because a mapping does
            // not depend on its channel staying open.
            return RandomAccessFile(file, "r").use { raf ->
                raf.channel.map(FileChannel.MapMode.READ_ONLY, 0, raf.length())
            }
        }
    }
}
