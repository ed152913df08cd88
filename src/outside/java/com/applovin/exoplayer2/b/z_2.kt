/*
 * Validates numeric and list inputs and adapts several unrelated callback interfaces, with one
 * immutable code c choosing how isValidValue behaves. For each code with a branch, isValidValue
 * casts the input to Long or Double and checks it against a fixed bound. Codes without a branch,
 * such as 1, 2 or 5, share the default non-negative Long check. isValid accepts any non-empty list
 * regardless of c, and the remaining overrides either forward to another factory or copy an
 * animator value into a view.
 */
package com.applovin.exoplayer2.b

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import checks.ListCheck
import checks.ValueCheck
import com.yandex.div.json.expressions.Expression
import com.yandex.div2.DivAnimation
import com.yandex.div2.DivAnimationInterpolator
import com.yandex.div2.DivAnimationTemplate
import com.yandex.div2.DivContainerTemplate
import com.yandex.div2.DivData
import com.yandex.div2.DivFadeTransitionTemplate
import com.yandex.div2.DivGalleryTemplate
import com.yandex.div2.DivGridTemplate
import com.yandex.div2.DivIndicatorTemplate
import com.yandex.div2.DivPageTransformationSlideTemplate
import com.yandex.div2.DivScaleTransitionTemplate
import com.yandex.div2.DivSeparatorTemplate
import com.yandex.div2.DivSizeUnit
import com.yandex.div2.DivSliderTemplate
import com.yandex.div2.DivTabs
import com.yandex.div2.DivText
import com.yandex.div2.DivTextTemplate
import com.yandex.div2.DivTransitionSelector
import com.yandex.div2.DivVisibilityAction
import templates.GradientDefaults
import java.util.UUID

/**
 * c is set once in the constructor and is the only state, so an instance always takes the same
 * branch.
 */
class z_2(@JvmField val c: Int) : com.applovin.exoplayer2.g_2.a_2, com.google.android.material.internal.i_2.a_2,
    com.monetization.ads.exo.drm.m_2.c_2, ListCheck, ValueCheck {
    // Each branch reads the owning class's static defaults before checking the value.
    override fun isValidValue(v: Any?): Boolean =
        when (this.c) {
            3 -> {
                // The unchecked cast throws ClassCastException for a non-Long, so callers must
                // pass a boxed Long for this code; 0 passes and -1 fails.
                val longValue = v as Long
                val expression: Expression<Long> = DivAnimationTemplate.i
                longValue >= 0L
            }
            4 -> {
                val doubleValue = v as Double
                val animation: DivAnimation = DivContainerTemplate.Q
                // Closed range: 0.0 and 1.0 pass, 1.01 fails.
                doubleValue >= 0.0 && doubleValue <= 1.0
            }
            6 -> {
                val doubleValue = v as Double
                val expression: Expression<Double> = DivFadeTransitionTemplate.e
                doubleValue >= 0.0 && doubleValue <= 1.0
            }
            7 -> {
                val longValue = v as Long
                val expression: Expression<Double> = DivGalleryTemplate.M
                longValue >= 0L
            }
            8 -> {
                val longValue = v as Long
                val animation: DivAnimation = DivGridTemplate.K
                longValue >= 0L
            }
            9 -> {
                val doubleValue = v as Double
                val expression: Expression<Int> = DivIndicatorTemplate.N
                doubleValue >= 0.0 && doubleValue <= 1.0
            }
            10 -> {
                val longValue = v as Long
                val expression: Expression<Long> = GradientDefaults.angle
                // Both ends are inclusive: 360 passes and 361 fails.
                longValue >= 0L && longValue <= 360L
            }
            11 -> {
                val doubleValue = v as Double
                val expression: Expression<DivAnimationInterpolator> = DivPageTransformationSlideTemplate.f
                // This branch has only a lower bound, so 2.5 passes.
                doubleValue >= 0.0
            }
            12 -> {
                val doubleValue = v as Double
                val expression: Expression<Long> = DivScaleTransitionTemplate.g
                doubleValue >= 0.0 && doubleValue <= 1.0
            }
            13 -> {
                val longValue = v as Long
                val animation: DivAnimation = DivSeparatorTemplate.H
                longValue >= 0L
            }
            14 -> {
                val longValue = v as Long
                val expression: Expression<DivSizeUnit> = DivSliderTemplate.TextStyleTemplate.f
                longValue >= 0L
            }
            15 -> {
                val longValue = v as Long
                val expression: Expression<Int> = DivTabs.TabTitleStyle.t
                longValue >= 0L
            }
            16 -> {
                val longValue = v as Long
                val expression: Expression<DivSizeUnit> = DivText.Range.s
                // Strictly positive, unlike the neighbouring branches: 0 fails and 1 passes.
                longValue > 0L
            }
            17 -> {
                val longValue = v as Long
                val expression: Expression<DivSizeUnit> = DivTextTemplate.RangeTemplate.r
                longValue >= 0L
            }
            else -> {
                // Reached by every code without its own branch, including 1, 2, 5 and anything
                // above 17.
                val longValue = v as Long
                val expression: Expression<Boolean> = DivVisibilityAction.l
                longValue >= 0L
            }
        }

    override fun fromBundle_2(bundle: Bundle): com.applovin.exoplayer2.g_2 =
        d_2.b(bundle)

    /**
     * Ignores c and rejects only an empty list; null elements still count toward the size.
     */
    override fun isValid(value: List<*>): Boolean {
        val expression: Expression<DivTransitionSelector> = DivData.h
        return value.size >= 1
    }

    override fun c(valueAnimator: ValueAnimator, view: View) {
        // The animator must emit Float values or the cast throws; each update sets the view's
        // alpha to the current animated value.
        view.alpha = valueAnimator.animatedValue as Float
    }

    /**
     * Forwards the UUID to n_2.d and returns what it builds.
     */
    override fun a(uuid: UUID): com.monetization.ads.exo.drm.m_2 =
        com.monetization.ads.exo.drm.n_2.d(uuid)
}
