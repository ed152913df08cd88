/*
 * Combines several callbacks in one class, but the constructor value c changes the rule only in d
 * and isValid. a, apply, b, c and fromBundle_2 behave the same for every selector. a names the
 * device type from system features, and apply reports whether a cursor has rows. b builds a tabs
 * i_2 from its arguments, c hands JSON reading to e7.c_2.e, and fromBundle_2 always calls b_2.b.
 */
package com.applovin.exoplayer2.m

import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.util.JsonReader
import android.view.ViewGroup

import androidx.core.view.f1_2

import b5.w_2

import com.yandex.div.internal.widget.tabs.ViewPagerFixedSizeLayout
import com.yandex.div2.DivAppearanceSetTransitionTemplate
import com.yandex.div2.DivContainerTemplate
import com.yandex.div2.DivDisappearActionTemplate
import com.yandex.div2.DivFixedCountTemplate
import com.yandex.div2.DivGalleryTemplate
import com.yandex.div2.DivGridTemplate
import com.yandex.div2.DivIndicatorTemplate
import com.yandex.div2.DivPagerTemplate
import com.yandex.div2.DivSelect
import com.yandex.div2.DivShadow
import com.yandex.div2.DivStateTemplate
import com.yandex.div2.DivTabsTemplate
import com.yandex.div2.DivTextRangeBorderTemplate
import com.yandex.div2.DivTooltip
import com.yandex.div2.DivVisibilityActionTemplate

import java.io.IOException

/**
 * Several small callbacks merged into one class; [c] selects which one runs.
 */
class p_2(@JvmField val c: Int) : com.applovin.exoplayer2.g_2.a_2, w_2.a_2, c8.f_2.a_2, e7.c_2.a_2,
    com.yandex.div.internal.widget.tabs.j_2, ec.f_2, ec.l_2 {
    /**
     * Features are tested in a fixed order, so a device that reports both television and watch
     * yields "tv". The embedded check runs only on API 26 or higher, and a device that matches
     * none of the features yields an empty string.
     */
    override fun a(context: Context): String {
        val sdkInt = Build.VERSION.SDK_INT
        return when {
            context.packageManager.hasSystemFeature("android.hardware.type.television") -> "tv"
            context.packageManager.hasSystemFeature("android.hardware.type.watch") -> "watch"
            context.packageManager.hasSystemFeature("android.hardware.type.automotive") -> "auto"
            sdkInt >= 26 && context.packageManager.hasSystemFeature("android.hardware.type.embedded") -> "embedded"
            else -> ""
        }
    }

    /**
     * Input must be a Cursor. The method returns true when the cursor holds at least one row, and
     * it does not close the cursor.
     */
    override fun apply(input: Any?): Any? {
        val cursor = input as Cursor
        w_2.h
        return cursor.count > 0
    }

    override fun b(
        parent: ViewGroup,
        pagerView: com.applovin.exoplayer2.e.b.c_2,
        indicatorParamsSetter: f1_2
    ): ViewPagerFixedSizeLayout.a_2 =
        com.yandex.div.internal.widget.tabs.i_2(parent, pagerView, indicatorParamsSetter)

    /**
     * Any IOException from reading the JSON passes on to the caller.
     */
    @Throws(IOException::class)
    override fun c(reader: JsonReader?): Any? = e7.c_2.e(reader)

    /**
     * Each branch casts input to Long or Double as its rule needs, so an input of the wrong type
     * throws ClassCastException.
     */
    override fun d(input: Any?): Boolean = when (c) {
        8 -> {
            val l = input as Long
            DivDisappearActionTemplate.k
            l >= 0L
        }

        9 -> {
            val l = input as Long
            DivFixedCountTemplate.b
            l >= 0L
        }

        10 -> {
            val l = input as Long
            DivGalleryTemplate.M
            l >= 0L
        }

        12 -> {
            val l = input as Long
            DivIndicatorTemplate.N
            l >= 0L
        }

        // Selector 13 needs a strictly positive Double, so 0.0 fails and 0.5 passes.
        13 -> {
            val it = input as Double
            it > 0.0
        }

        // Selectors 14, 16 and 17 accept a Double from 0.0 to 1.0 inclusive.
        14 -> {
            val it = input as Double
            DivPagerTemplate.K
            it in 0.0..1.0
        }

        15 -> {
            val l = input as Long
            DivSelect.N
            l >= 0L
        }

        16 -> {
            val it = input as Double
            DivShadow.f
            it in 0.0..1.0
        }

        17 -> {
            val it = input as Double
            DivStateTemplate.G
            it in 0.0..1.0
        }

        18 -> {
            val l = input as Long
            DivTabsTemplate.M
            l >= 0L
        }

        19 -> {
            val l = input as Long
            DivTextRangeBorderTemplate.c
            l >= 0L
        }

        20 -> {
            val l = input as Long
            DivTooltip.i
            l >= 0L
        }

        else -> {
            // Any selector not listed, for example 11 or 21, needs a Long from 1 to 100 inclusive,
            // so 100 passes while 0 and 101 fail.
            val l = input as Long
            DivVisibilityActionTemplate.k
            l > 0L && l <= 100L
        }
    }

    override fun fromBundle_2(input: Bundle?): com.applovin.exoplayer2.g_2 = b_2.b(input)

    /**
     * All three branches accept any list with at least one element, so the result is the same for
     * every c and only an empty list fails.
     */
    override fun isValid(input: List<*>): Boolean {
        return when (c) {
            6 -> {
                DivAppearanceSetTransitionTemplate.b
                input.size >= 1
            }

            7 -> {
                DivContainerTemplate.Q
                input.size >= 1
            }

            else -> {
                DivGridTemplate.K
                input.size >= 1
            }
        }
    }
}
