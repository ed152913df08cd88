/*
 * Dispatches on kind to a single-target action. Kind 1 closes a Stream, which runs the handlers
 * registered on it through onClose. Kind 2 forwards an ad to the static helper g on
 * BaseFullscreenAd$play$2. Any other kind asks a ViewPagerFixedSizeLayout to lay itself out again.
 */
package androidx.room

import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.`BaseFullscreenAd$play$2`
import com.yandex.div.internal.widget.tabs.ViewPagerFixedSizeLayout

import java.util.stream.Stream

class u_2(val target: Any, val kind: Int) :
    Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val database = target as y_2
                val bindArgs = emptyList<Any?>()
                throw NullPointerException()
            }
            1 -> {
                var stream: Stream<*> = (target as Stream<*>)
                stream.close()
                return
            }
            2 -> {
                var baseFullscreenAd = (target as BaseFullscreenAd)
                `BaseFullscreenAd$play$2`.g(baseFullscreenAd)
                return
            }
            else -> {
                var viewPagerFixedSizeLayout = (target as ViewPagerFixedSizeLayout)
                // requestLayout only schedules a new measure and layout pass, which runs later on
                // the UI thread rather than inside this call.
                viewPagerFixedSizeLayout.requestLayout()
                return
            }
        }
    }
}
