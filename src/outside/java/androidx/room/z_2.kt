/*
 * Dispatches on kind to a single-target action. Kind 1 calls a_2.b0 with the target, kind 2 closes
 * a LongStream so that its registered close handlers run, and any other kind passes an
 * ActivityManager to its static helper b.
 */
package androidx.room

import com.applovin.exoplayer2.a.a_2
import com.vungle.ads.internal.util.ActivityManager

import java.util.stream.LongStream

class z_2(val target: Any, val kind: Int) :
    Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val statement = target as a0_2
                throw NullPointerException()
            }
            1 -> {
                var analytics: a_2 = (target as a_2)
                a_2.b0(analytics)
                return
            }
            2 -> {
                var longStream: LongStream = (target as LongStream)
                longStream.close()
                return
            }
            else -> {
                var activityManager: ActivityManager = (target as ActivityManager)
                ActivityManager.b(activityManager)
                return
            }
        }
    }
}
