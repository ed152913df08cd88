/*
 * Runs one of seven actions chosen by kind, each pairing a target with an argument. Kinds 2
 * through 5, and any other kind, forward both objects to static helpers. Kind 1 calls upload on
 * the delivery runtime's uploader with the sender's transport context raised to highest priority,
 * then counts down a latch so that a thread waiting on it can continue. The countdown runs whether
 * or not the upload throws, because any Exception is caught before it.
 */
package androidx.room

import android.util.Log

import com.google.android.datatransport.Priority
import com.vungle.ads.internal.downloader.DownloadRequest
import com.vungle.ads.internal.load.BaseAdLoader
import com.vungle.ads.internal.load.`BaseAdLoader$assetDownloadListener$1`
import com.yandex.mobile.ads.impl.bh
import com.yandex.mobile.ads.impl.cx1
import com.yandex.mobile.ads.impl.oe_2
import com.yandex.mobile.ads.impl.rg
import com.yandex.mobile.ads.impl.z5_2

import java.util.concurrent.CountDownLatch

import com.monetization.ads.exo.drm.f_2

import logs.LogTags
import reports.ReportSender
import transportruntime.DeliveryRuntime
import transportruntime.RuntimeTransport

/**
 * Values 0 through 5 have their own branches, and any other value reaches the last branch.
 */
class w_2(
    val kind: Int,
    val target: Any,
    val argument: Any
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val database = target as y_2
                val query = argument as String
                val bindArgs = emptyList<Any?>()
                throw NullPointerException()
            }
            1 -> {
                var sender = (target as ReportSender)
                val countDownLatch = argument as CountDownLatch
                try {
                    val transport = sender.transport
                    val priority = Priority.HIGHEST
                    // Only a RuntimeTransport exposes a transport context. Any other transport is
                    // logged as a warning and skipped, and the latch is still released.
                    if (transport is RuntimeTransport) {
                        val context = transport.transportContext.withPriority(priority)
                        DeliveryRuntime.getInstance().uploader.upload(context, 1)
                    } else {
                        val tag = LogTags.getTag("ForcedSender")
                        // The warning is only formatted and written when the tag is loggable at
                        // WARN level.
                        if (Log.isLoggable(tag, Log.WARN)) {
                            Log.w(tag, String.format("Expected instance of `TransportImpl`, got `%s`.", transport))
                        }
                    }
                } catch (e: Exception) {
                }
                countDownLatch.countDown()
                return
            }
            2 -> {
                var eventDispatcher: f_2.a_2 = (target as f_2.a_2)
                var drmListener: f_2 = (argument as f_2)
                f_2.a_2.b(eventDispatcher, drmListener)
                return
            }
            3 -> {
                var baseAdLoader = (target as BaseAdLoader)
                var downloadRequest: DownloadRequest = (argument as DownloadRequest)
                `BaseAdLoader$assetDownloadListener$1`.b(baseAdLoader, downloadRequest)
                return
            }
            4 -> {
                var receiver = (target as bh)
                var info: z5_2 = (argument as z5_2)
                bh.b(receiver, info)
                return
            }
            5 -> {
                var listener: oe_2.a_2 = (target as oe_2.a_2)
                var text: String = (argument as String)
                oe_2.a_2.h(listener, text)
                return
            }
            else -> {
                var controller = (target as rg)
                var data: cx1 = (argument as cx1)
                rg.c(controller, data)
                return
            }
        }
    }
}
