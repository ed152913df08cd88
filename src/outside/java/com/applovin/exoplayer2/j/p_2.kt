/*
 * Gathers several small callbacks in one class, and the constructor value c chooses the rule that
 * each switched method applies. d validates one value as a non-empty String, a non-negative Long,
 * a Double in a range, or by default a positive Long. isValid checks list length, and fromBundle_2
 * picks one of two bundle factories. a ignores the error it is given. c is fixed at construction
 * and is the only state.
 */
package com.applovin.exoplayer2.j

import android.os.Bundle

import com.yandex.div2.DivAbsoluteEdgeInsets
import com.yandex.div2.DivChangeBoundsTransitionTemplate
import com.yandex.div2.DivCustom
import com.yandex.div2.DivEdgeInsetsTemplate
import com.yandex.div2.DivGallery
import com.yandex.div2.DivGifImageTemplate
import com.yandex.div2.DivImageTemplate
import com.yandex.div2.DivInputTemplate
import com.yandex.div2.DivPageTransformationOverlapTemplate
import com.yandex.div2.DivRadialGradientTemplate
import com.yandex.div2.DivSelectTemplate
import com.yandex.div2.DivSlider
import com.yandex.div2.DivStrokeTemplate
import com.yandex.div2.DivTabsTemplate
import com.yandex.div2.DivTextTemplate
import com.yandex.div2.DivVideoSourceTemplate

/**
 * Several small callbacks merged into one class; [c] selects which one runs.
 */
class p_2(@JvmField val c: Int) : com.applovin.exoplayer2.g_2.a_2, r4.i_2, ec.l_2, ec.f_2 {
    /**
     * The body is empty, so any error reported through this callback is dropped.
     */
    override fun a(error: Exception?) {
    }

    override fun d(input: Any?): Boolean {
        return when (c) {
            // Selector 3 expects a String. An empty String fails, and a non-String input throws
            // ClassCastException.
            3 -> !(input as String).isEmpty()
            4 -> {
                val l = input as Long
                DivAbsoluteEdgeInsets.f
                l >= 0L
            }

            5 -> {
                val l = input as Long
                DivChangeBoundsTransitionTemplate.d
                l >= 0L
            }

            // Selectors 6 and 8 accept a Double in the closed range 0.0 to 1.0, so both ends pass
            // and 1.01 fails.
            6 -> {
                val it = input as Double
                DivCustom.G
                it in 0.0..1.0
            }

            7 -> {
                val l = input as Long
                DivEdgeInsetsTemplate.h
                l >= 0L
            }

            8 -> {
                val it = input as Double
                DivGallery.O
                it in 0.0..1.0
            }

            9 -> {
                val l = input as Long
                DivGifImageTemplate.O
                l >= 0L
            }

            11 -> {
                val l = input as Long
                DivInputTemplate.W
                l >= 0L
            }

            // Selector 12 has only a lower bound, so 0.0 and any larger Double pass.
            12 -> {
                val it = input as Double
                DivPageTransformationOverlapTemplate.g
                it >= 0.0
            }

            14 -> {
                val l = input as Long
                DivSelectTemplate.M
                l >= 0L
            }

            15 -> {
                val l = input as Long
                DivSlider.Q
                l >= 0L
            }

            16 -> {
                val l = input as Long
                DivStrokeTemplate.d
                l >= 0L
            }

            17 -> {
                val l = input as Long
                DivTabsTemplate.TabTitleStyleTemplate.s
                l >= 0L
            }

            18 -> {
                val l = input as Long
                DivTextTemplate.d0
                l >= 0L
            }

            else -> {
                // Any selector not listed, such as 10 or 13, falls here and needs a Long above
                // zero, so 0 fails.
                val l = input as Long
                DivVideoSourceTemplate.ResolutionTemplate.c
                l > 0L
            }
        }
    }

    /**
     * Selector 0 uses i_2.b from this package, and all other values use the top-level o_2.b.
     */
    override fun fromBundle_2(input: Bundle?): com.applovin.exoplayer2.g_2 = when (c) {
        0 -> i_2.b(input)
        else -> com.applovin.exoplayer2.o_2.b(input)
    }

    /**
     * Selector 10 needs at least one element and every other value needs two, so a one-element
     * list passes only when c is 10.
     */
    override fun isValid(input: List<*>): Boolean {
        return when (c) {
            10 -> {
                DivImageTemplate.T
                input.size >= 1
            }

            else -> {
                DivRadialGradientTemplate.e
                input.size >= 2
            }
        }
    }
}
