/*
 * Bundles several unrelated callbacks into one class, and the constructor value c picks which rule
 * the switched methods apply. apply queries a database for transport contexts that have events and
 * passes the cursor to w_2.o together with j0_2(2). d checks a single number against a lower bound
 * that depends on c, and fromBundle_2 picks one of two bundle factories. isValid needs a list of
 * at least two entries. c is set once at construction and is the only state, so the methods need
 * no call order.
 */
package com.applovin.exoplayer2.j

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle

import b5.w_2

import com.applovin.exoplayer2.j0_2
import com.yandex.div2.DivAbsoluteEdgeInsets
import com.yandex.div2.DivChangeBoundsTransitionTemplate
import com.yandex.div2.DivCornersRadiusTemplate
import com.yandex.div2.DivEdgeInsetsTemplate
import com.yandex.div2.DivFixedSizeTemplate
import com.yandex.div2.DivGifImageTemplate
import com.yandex.div2.DivImageTemplate
import com.yandex.div2.DivInputTemplate
import com.yandex.div2.DivPageTransformationOverlapTemplate
import com.yandex.div2.DivSelectTemplate
import com.yandex.div2.DivSlider
import com.yandex.div2.DivStroke
import com.yandex.div2.DivTabsTemplate
import com.yandex.div2.DivTextTemplate
import com.yandex.div2.DivVideoSourceTemplate

/**
 * Several small callbacks merged into one class; [c] selects which one runs.
 */
class o_2(@JvmField val c: Int) : com.applovin.exoplayer2.g_2.a_2, w_2.a_2, ec.l_2, ec.f_2 {
    /**
     * Input must be a SQLiteDatabase, or the cast throws ClassCastException. The join returns each
     * transport context that has at least one event, and DISTINCT collapses a context joined to
     * many events into one row. The empty argument array fits a query that has no placeholders.
     */
    override fun apply(input: Any?): Any? {
        val database = input as SQLiteDatabase
        w_2.h
        return w_2.o(
            database.rawQuery(
                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                arrayOf<String>()
            ),
            j0_2(2)
        )
    }

    /**
     * Each branch casts input to the type its rule needs, so a Double passed where a Long is
     * expected, or the reverse, throws ClassCastException instead of returning false.
     */
    override fun d(input: Any?): Boolean {
        return when (c) {
            // Selectors 4 to 11 and 14 to 18 all accept zero and every positive Long, so 0 passes
            // and -1 fails.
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

            6 -> {
                val l = input as Long
                DivCornersRadiusTemplate.e
                l >= 0L
            }

            7 -> {
                val l = input as Long
                DivEdgeInsetsTemplate.h
                l >= 0L
            }

            8 -> {
                val l = input as Long
                DivFixedSizeTemplate.c
                l >= 0L
            }

            9 -> {
                val l = input as Long
                DivGifImageTemplate.O
                l >= 0L
            }

            10 -> {
                val l = input as Long
                DivImageTemplate.T
                l >= 0L
            }

            11 -> {
                val l = input as Long
                DivInputTemplate.W
                l >= 0L
            }

            // Selector 12 alone reads a Double and accepts 0.0 and above. NaN fails because every
            // comparison with NaN is false.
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
                DivStroke.e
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
                // Any selector not listed, including 13, needs a strictly positive Long, so 0
                // fails here although the branches above accept it.
                val l = input as Long
                DivVideoSourceTemplate.ResolutionTemplate.c
                l > 0L
            }
        }
    }

    /**
     * Selector 0 goes to c_2.e_2.b, and every other value goes to o_2.b in the m package.
     */
    override fun fromBundle_2(input: Bundle?): com.applovin.exoplayer2.g_2 = when (c) {
        0 -> c_2.e_2.b(input)
        else -> com.applovin.exoplayer2.m.o_2.b(input)
    }

    /**
     * Ignores c. A list with two or more elements passes, so an empty or single-element list
     * fails.
     */
    override fun isValid(input: List<*>): Boolean {
        com.yandex.div2.c_2.f
        return input.size >= 2
    }
}
