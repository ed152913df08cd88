/*
 * Combines numeric range checks, a list-size check, a cursor reader, an object-stream provider and
 * a consumer in one class keyed by the immutable code c. isValidValue casts the input to Long and
 * applies that code's bound, except for code 7, which takes a Double in 0.0 to 1.0. Codes 5 and 10
 * also have an upper limit. isValid and apply ignore c: the first accepts any non-empty list, and
 * the second reads one Long per cursor row.
 */
package com.applovin.exoplayer2.d

import android.database.Cursor
import checks.ListCheck
import checks.ValueCheck
import com.vungle.ads.internal.util.FileUtility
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
import eventstore.EventStore
import transport.PayloadEncoding
import java.io.InputStream
import java.io.ObjectInputStream

class x_2(@JvmField val c: Int) : com.applovin.exoplayer2.l.h_2, EventStore.QueryFunction, FileUtility.ObjectInputStreamProvider, ListCheck, ValueCheck {
    // Each branch reads the owning class's static defaults before checking the value.
    override fun isValidValue(value: Any?): Boolean =
        when (this.c) {
            3 -> {
                val longValue = value as Long
                val expression: Expression<Long> = DivAnimationTemplate.i
                // Codes 3, 4, 6, 8, 9, 11 to 14, 16 and 17 accept any non-negative Long and reject
                // negatives.
                longValue >= 0L
            }
            4 -> {
                val longValue = value as Long
                val animation: DivAnimation = DivContainerTemplate.Q
                longValue >= 0L
            }
            5 -> {
                val longValue = value as Long
                val expression: Expression<Long> = DivDisappearAction.l
                // The upper bound is exclusive here: 99 passes and 100 fails, unlike the inclusive
                // 360 of code 10.
                longValue >= 0L && longValue < 100L
            }
            6 -> {
                val longValue = value as Long
                val expression: Expression<Double> = DivFadeTransitionTemplate.e
                longValue >= 0L
            }
            7 -> {
                // This is the only Double branch in this class; a Long passed for code 7 throws
                // instead of failing the check.
                val doubleValue = value as Double
                val expression: Expression<Double> = DivGalleryTemplate.M
                doubleValue >= 0.0 && doubleValue <= 1.0
            }
            8 -> {
                val longValue = value as Long
                val animation: DivAnimation = DivGridTemplate.K
                longValue >= 0L
            }
            9 -> {
                val longValue = value as Long
                val expression: Expression<Int> = DivIndicatorTemplate.N
                longValue >= 0L
            }
            10 -> {
                val longValue = value as Long
                val expression: Expression<Long> = DivLinearGradientTemplate.c
                // Both ends are inclusive: 360 passes and 361 fails.
                longValue >= 0L && longValue <= 360L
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
            13 -> {
                val longValue = value as Long
                val animation: DivAnimation = DivSeparatorTemplate.H
                longValue >= 0L
            }
            14 -> {
                val longValue = value as Long
                val expression: Expression<Double> = DivState.I
                longValue >= 0L
            }
            16 -> {
                val longValue = value as Long
                val expression: Expression<DivSizeUnit> = DivText.Range.s
                longValue >= 0L
            }
            17 -> {
                val longValue = value as Long
                val expression: Expression<DivSizeUnit> = DivTextTemplate.RangeTemplate.r
                longValue >= 0L
            }
            else -> {
                // Codes 0 to 2, 15 and 18 upward have no branch and share this check.
                val longValue = value as Long
                val expression: Expression<Boolean> = DivVisibilityActionTemplate.k
                longValue >= 0L
            }
        }

    override fun isValid(value: List<*>): Boolean {
        val expression: Expression<Double> = DivTabsTemplate.M
        // A list of one element, even a single null, is enough to pass.
        return value.size >= 1
    }

    override fun provideObjectInputStream(inputStream: InputStream): ObjectInputStream =
        FileUtility.a(inputStream)

    override fun accept(o: Any?) {
        (o as g_2.a_2).c()
    }

    // Returns the first column of the next row as a Long, or null when there is no row.
    override fun apply(from: Any?): Any? {
        // from must be a Cursor or the cast throws. Each call moves the cursor forward one row, so
        // with two rows the first two calls return their column-0 values and the third returns
        // null.
        val cursor = from as Cursor
        val encoding: PayloadEncoding = EventStore.defaultEncoding
        return if (!cursor.moveToNext()) null else cursor.getLong(0)
    }
}
