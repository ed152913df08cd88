/*
 * Dispatches on kind: kind 1 calls b(false) on the a_2 target, kind 2 forwards an ad to
 * BaseFullscreenAd$play$2.b, and any other kind passes a loader to BaseAdLoader.a.
 */
package androidx.room

import com.google.firebase.installations.a_2
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.`BaseFullscreenAd$play$2`
import com.vungle.ads.internal.load.BaseAdLoader

/**
 * The target is stored untyped, and run casts it to the type its kind's branch requires, so a
 * mismatch surfaces as ClassCastException only when the runnable executes.
 */
class v_2(val target: Any, val kind: Int) :
    Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val database = target as y_2
                val bindArgs = emptyList<Any?>()
                throw NullPointerException()
            }
            1 -> {
                var installations = (target as a_2)
                val lock = a_2.m
                installations.b(false)
                return
            }
            2 -> {
                var baseFullscreenAd = (target as BaseFullscreenAd)
                `BaseFullscreenAd$play$2`.b(baseFullscreenAd)
                return
            }
            else -> {
                var baseAdLoader = (target as BaseAdLoader)
                BaseAdLoader.a(baseAdLoader)
                return
            }
        }
    }
}
