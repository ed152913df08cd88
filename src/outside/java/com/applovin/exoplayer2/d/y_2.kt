/*
 * Serves as a value checker, list-size checker, target-SDK source and two callbacks, with the
 * immutable code c choosing the branch in both check methods. isValidValue casts the input to Long
 * and tests it against that code's bound, except for codes 9 and 15, which take a Double. isValid
 * requires two elements for code 10 and one for every other code. The two callbacks each cast
 * their argument and call a single method on it.
 */
package com.applovin.exoplayer2.d

import android.content.Context
import checks.ListCheck
import checks.ValueCheck
import com.yandex.div.json.expressions.Expression
import com.yandex.div2.DivAnimation
import com.yandex.div2.DivContainerTemplate
import com.yandex.div2.DivDisappearActionTemplate
import com.yandex.div2.DivFadeTransitionTemplate
import com.yandex.div2.DivGalleryTemplate
import com.yandex.div2.DivGridTemplate
import com.yandex.div2.DivIndicatorTemplate
import com.yandex.div2.DivLinearGradientTemplate
import com.yandex.div2.DivPager
import com.yandex.div2.DivScaleTransitionTemplate
import com.yandex.div2.DivSeparatorTemplate
import com.yandex.div2.DivSizeUnit
import com.yandex.div2.DivState
import com.yandex.div2.DivTabsTemplate
import com.yandex.div2.DivText
import com.yandex.div2.DivTimer
import com.yandex.div2.DivVisibilityActionTemplate
import com.yandex.mobile.ads.impl.bl0
import com.yandex.mobile.ads.impl.i91
import versions.VersionComponent

/**
 * c is immutable and drives both isValidValue and isValid; the remaining overrides ignore it.
 */
class y_2(@JvmField val c: Int) : com.applovin.exoplayer2.l.h_2, VersionComponent.VersionSource, ValueCheck, ListCheck, bl0.a_2 {
    // Each branch reads the owning class's static defaults before checking the value.
    override fun isValidValue(value: Any?): Boolean =
        when (this.c) {
            4 -> {
                val longValue = value as Long
                val animation: DivAnimation = DivContainerTemplate.Q
                longValue >= 0L
            }
            5 -> {
                val longValue = value as Long
                val expression: Expression<Long> = DivDisappearActionTemplate.k
                longValue >= 0L
            }
            6 -> {
                val longValue = value as Long
                val expression: Expression<Double> = DivFadeTransitionTemplate.e
                longValue >= 0L
            }
            7 -> {
                val longValue = value as Long
                val expression: Expression<Double> = DivGalleryTemplate.M
                // Strictly positive: 0 fails and 1 passes.
                longValue > 0L
            }
            8 -> {
                val longValue = value as Long
                val animation: DivAnimation = DivGridTemplate.K
                longValue >= 0L
            }
            9 -> {
                val doubleValue = value as Double
                val expression: Expression<Int> = DivIndicatorTemplate.N
                // A Double that must be strictly positive, with no upper bound: 0.0 fails and 7.5
                // passes.
                doubleValue > 0.0
            }
            11 -> {
                val longValue = value as Long
                val expression: Expression<Double> = DivPager.M
                longValue >= 0L
            }
            12 -> {
                val longValue = value as Long
                val expression: Expression<Long> = DivScaleTransitionTemplate.g
                longValue >= 0L
            }
            15 -> {
                val doubleValue = value as Double
                val expression: Expression<Double> = DivTabsTemplate.M
                // Closed range: 0.0 and 1.0 pass, 1.5 fails.
                doubleValue >= 0.0 && doubleValue <= 1.0
            }
            16 -> {
                val longValue = value as Long
                val expression: Expression<DivSizeUnit> = DivText.Range.s
                longValue >= 0L
            }
            17 -> {
                val longValue = value as Long
                val expression: Expression<Long> = DivTimer.g
                longValue >= 0L
            }
            else -> {
                // Codes 0 to 3, 10, 13, 14 and 18 upward fall here and need only a non-negative
                // Long.
                val longValue = value as Long
                val expression: Expression<Boolean> = DivVisibilityActionTemplate.k
                longValue >= 0L
            }
        }

    override fun isValid(value: List<*>): Boolean =
        when (c) {
            3 -> value.size >= 1
            10 -> {
                val expression: Expression<Long> = DivLinearGradientTemplate.c
                // Needs at least two entries: a one-element list fails for code 10 but passes for
                // every other code.
                value.size >= 2
            }
            13 -> {
                val animation: DivAnimation = DivSeparatorTemplate.H
                value.size >= 1
            }
            else -> {
                val expression: Expression<Double> = DivState.I
                value.size >= 1
            }
        }

    override fun targetSdkVersionString(context: Context): String =
        (context.applicationInfo?.targetSdkVersion ?: "").toString()

    override fun accept(o: Any?) {
        (o as g_2.a_2).a()
    }

    override fun invoke(it: Any?) {
        (it as i91.b_2).onRenderedFirstFrame()
    }
}
