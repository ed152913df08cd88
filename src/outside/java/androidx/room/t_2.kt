/*
 * Runs one of several single-object actions chosen by kind. Kind 1 passes a BufferedReader to
 * CharSource.a, and kind 2 passes an ad to BaseAd.b. Any other kind fades a ViewGroup in: it sets
 * alpha to zero, makes the view visible, then animates alpha to one over 250 milliseconds.
 */
package androidx.room

import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator

import com.google.common.io.CharSource
import com.vungle.ads.BaseAd
import com.telriro.ads.exitads.c_2

import java.io.BufferedReader

class t_2(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val database = target as y_2
                val bindArgs = emptyList<Any?>()
                throw NullPointerException()
            }
            1 -> {
                var bufferedReader: BufferedReader = (target as BufferedReader)
                CharSource.a(bufferedReader)
                return
            }
            2 -> {
                var baseAd = (target as BaseAd)
                BaseAd.b(baseAd)
                return
            }
            else -> {
                var viewGroup: ViewGroup = (target as ViewGroup)
                val properties = c_2.g
                // Fade the view in from fully transparent.
                viewGroup.setAlpha(0.0f)
                // Alpha is zeroed first so the view does not flash fully opaque before the fade
                // starts.
                viewGroup.setVisibility(View.VISIBLE)
                var viewPropertyAnimator: ViewPropertyAnimator = viewGroup.animate()
                viewPropertyAnimator.alpha(1.0f)
                viewPropertyAnimator.setDuration(250L)
                // animate() returns the same animator each time for a given view, so clearing the
                // listener stops callbacks left by an earlier animation from firing for this fade.
                viewPropertyAnimator.setListener(null)
                viewPropertyAnimator.start()
                return
            }
        }
    }
}
