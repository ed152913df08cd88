/*
 * Combines numeric range checks, a list-size check, two bundle readers, a file-result handler and
 * a consumer in one class driven by the immutable code c. isValidValue casts the input to Long,
 * except for code 10, which takes a Double, and checks a lower bound; code 8 is also capped at
 * 360. isValid accepts any non-empty list, and fromBundle picks its reader by c. handleResult
 * hands c and the callback to AssetCollectionDataSource.emitAssets.
 */
package com.applovin.exoplayer2.d

import android.os.Bundle
import checks.ListCheck
import checks.ValueCheck
import com.elvalia.stickerlibdata.data.asset.collection.AssetCollectionDataSource
import com.yandex.div.json.expressions.Expression
import com.yandex.div2.DivAnimation
import com.yandex.div2.DivAnimationTemplate
import com.yandex.div2.DivContainerTemplate
import com.yandex.div2.DivDisappearAction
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
import com.yandex.div2.DivTextTemplate
import com.yandex.div2.DivVisibilityActionTemplate
import com.yandex.mobile.ads.impl.bu1
import com.yandex.mobile.ads.impl.ip0
import com.yandex.mobile.ads.impl.ri
import streams.FileLoadCallback
import streams.FileSource

/**
 * One instance always behaves the same way, because c cannot change after construction.
 */
class w_2(@JvmField val c: Int) : com.applovin.exoplayer2.l.h_2, ListCheck, ValueCheck, ri.a_2, FileSource {
    // Each branch reads the owning class's static defaults before checking the value.
    override fun isValidValue(value: Any?): Boolean =
        when (c) {
            1 -> {
                // Codes 1 to 4, 6, 7, 9, 11, 12, 14, 15 and the default all accept any
                // non-negative Long; a negative value fails and a non-Long throws on the cast.
                val longValue = value as Long
                val expression: Expression<Long> = DivAnimationTemplate.i
                longValue >= 0L
            }
            2 -> {
                val longValue = value as Long
                val animation: DivAnimation = DivContainerTemplate.Q
                longValue >= 0L
            }
            3 -> {
                val longValue = value as Long
                val expression: Expression<Long> = DivDisappearAction.l
                longValue >= 0L
            }
            4 -> {
                val longValue = value as Long
                val expression: Expression<Double> = DivFadeTransitionTemplate.e
                longValue >= 0L
            }
            6 -> {
                val longValue = value as Long
                val animation: DivAnimation = DivGridTemplate.K
                longValue >= 0L
            }
            7 -> {
                val longValue = value as Long
                val expression: Expression<Int> = DivIndicatorTemplate.N
                longValue >= 0L
            }
            8 -> {
                val longValue = value as Long
                val expression: Expression<Long> = DivLinearGradientTemplate.c
                // Both ends are inclusive: 0 and 360 pass, 361 fails.
                longValue >= 0L && longValue <= 360L
            }
            9 -> {
                val longValue = value as Long
                val expression: Expression<Double> = DivPager.M
                longValue >= 0L
            }
            10 -> {
                // This is the only Double branch here, and it has no upper bound; a Long passed
                // for code 10 throws ClassCastException instead of returning false.
                val doubleValue = value as Double
                val expression: Expression<Long> = DivScaleTransitionTemplate.g
                doubleValue >= 0.0
            }
            11 -> {
                val longValue = value as Long
                val animation: DivAnimation = DivSeparatorTemplate.H
                longValue >= 0L
            }
            12 -> {
                val longValue = value as Long
                val expression: Expression<Double> = DivState.I
                longValue >= 0L
            }
            14 -> {
                val longValue = value as Long
                val expression: Expression<DivSizeUnit> = DivText.Range.s
                longValue >= 0L
            }
            15 -> {
                val longValue = value as Long
                val expression: Expression<DivSizeUnit> = DivTextTemplate.RangeTemplate.r
                longValue >= 0L
            }
            else -> {
                // Codes 5, 13, 16, 17 and any other code without a branch land here.
                val longValue = value as Long
                val expression: Expression<Boolean> = DivVisibilityActionTemplate.k
                longValue >= 0L
            }
        }

    override fun fromBundle(bundle: Bundle): ri =
        when (c) {
            // Only code 17 reads through bu1.b_2.b; every other code uses ip0.b.
            17 -> bu1.b_2.b(bundle)
            else -> ip0.b(bundle)
        }

    override fun handleResult(result: FileLoadCallback) {
        // The data source receives the same c that selects the check branches.
        AssetCollectionDataSource.emitAssets(c, result)
    }

    override fun isValid(value: List<*>): Boolean =
        when (c) {
            5 -> {
                val expression: Expression<Double> = DivGalleryTemplate.M
                // Both branches require at least one element; only the static read differs between
                // code 5 and the rest.
                value.size >= 1
            }
            else -> {
                val expression: Expression<Double> = DivTabsTemplate.M
                value.size >= 1
            }
        }

    override fun accept(o: Any?) {
        (o as g_2.a_2).b()
    }
}
