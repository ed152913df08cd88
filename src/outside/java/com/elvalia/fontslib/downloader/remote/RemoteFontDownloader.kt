/*
 * Fetches fonts from http or https addresses through a file cache and turns the cached file into a
 * Typeface. The constructor builds the cache with a seven-day time to live in external storage,
 * and isSupported gates which items this downloader accepts. download wraps downloadFont, which
 * passes a Loading response, then a Success carrying the Typeface or an Error with code 111, to
 * the emitter. Cache responses that are neither Completed nor Error produce nothing.
 */
package com.elvalia.fontslib.downloader.remote

import android.content.Context
import android.graphics.Typeface
import android.webkit.URLUtil
import com.google.android.gms.internal.measurement.y0_2
import com.elvalia.filebox.core.DirectoryType
import com.elvalia.filebox.core.FileBoxConfig
import com.elvalia.filebox.core.FileBoxImpl
import com.elvalia.filebox.core.FileBoxRequest
import com.elvalia.filebox.core.FileBoxResponse
import com.elvalia.fontslib.downloader.FontDownloadError
import com.elvalia.fontslib.downloader.FontDownloadResponse
import com.elvalia.fontslib.model.FontItem
import fontdownloader.FontDownloader
import gc.n_2
import gc.o_2
import java.io.FileNotFoundException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

class RemoteFontDownloader(context: Context) : FontDownloader {

    private val fileBox: FileBoxImpl

    init {
        // 7 days is 604,800,000 ms.
        val timeToLiveInMillis = TimeUnit.DAYS.toMillis(7)
        val fileBoxConfig = FileBoxConfig(timeToLiveInMillis, DirectoryType.EXTERNAL)
        fileBox = y0_2.m(context, fileBoxConfig)
    }

    override fun isSupported(fontItem: FontItem): Boolean {
        // Only the scheme is checked, so content, file or asset URIs return false.
        return URLUtil.isHttpsUrl(fontItem.fontUri) ||
                URLUtil.isHttpUrl(fontItem.fontUri)
    }

    override fun download(fontItem: FontItem): n_2<FontDownloadResponse> {
        return n_2.h<FontDownloadResponse> { emitter ->
            downloadFont(
                fontItem,
                this,
                emitter
            )
        }.n(qc.a_2.c)
    }

    companion object {

        /**
         * The annotation only declares these exceptions for Java callers; Kotlin does not enforce
         * it.
         */
        @Throws(FileNotFoundException::class, NoSuchAlgorithmException::class)
        private fun downloadFont(
            fontItem: FontItem,
            downloader: RemoteFontDownloader,
            emitter: o_2<FontDownloadResponse>
        ) {

            // Loading reaches the emitter before the cache request starts, so it always comes
            // ahead of Success or Error.
            emitter.c(FontDownloadResponse.Loading(fontItem))
            val request = FileBoxRequest(fontItem.fontUri)
            downloader.fileBox.get(request).f(qc.a_2.c).c { fileBoxResponse: FileBoxResponse ->
                if (fileBoxResponse is FileBoxResponse.Completed) {
                    // Failures from reading the cached file are not caught here.
                    val typeface = Typeface.createFromFile(fileBoxResponse.record.filePath)
                    val success = FontDownloadResponse.Success(fontItem)
                    success.typeface = typeface
                    emitter.c(success)
                    emitter.a()
                } else if (fileBoxResponse is FileBoxResponse.Error) {
                    // For fontId "roboto" and message "timeout" the text is "FontId : robotoError
                    // Message : timeout".
                    emitter.c(
                        FontDownloadResponse.Error(
                            fontItem,
                            FontDownloadError(
                                111,
                                "FontId : ${fontItem.fontId}" + "Error Message : ${fileBoxResponse.throwable.message}"
                            )
                        )
                    )
                    // emitter.a is called after an error just as after a success.
                    emitter.a()
                }
            }
        }
    }
}
