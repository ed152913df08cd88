/*
 * Groups range validators, a list-size check, a bundle restorer and a translation animation
 * callback in one class keyed by c. Only validate and isValid read c. Each validate branch casts v
 * to Long or Double, so the value's type must match the branch chosen.
 */
package com.google.android.material.internal

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View

import com.yandex.mobile.ads.impl.pv1
import com.yandex.mobile.ads.impl.ri
import validation.ListValidator
import validation.ValueValidator

// Range checks and small callbacks; [c] selects the check that applies.
class h_2(val c: Int) :
    i_2.a_2,
    ValueValidator,
    ListValidator,
    ri.a_2 {

    /**
     * Both branches require at least one element, so an empty list is always invalid.
     */
    override fun isValid(arrayList: MutableList<*>) = when (c) {
        2 -> arrayList.size >= 1
        else -> arrayList.size >= 1
    }

    override fun fromBundle(bundle: Bundle): ri = pv1.b(bundle)

    /**
     * Selectors other than 1 and 4 to 15, such as 2 and 3, fall to else and are checked as a
     * non-negative Long.
     */
    override fun validate(v: Any?) = when (c) {
        1 -> (v as Long) >= 0L
        // Branches 4, 10 and 11 accept a closed unit range: 0.0 and 1.0 pass, while 1.01 fails.
        4 -> (v as Double) >= 0.0 && v <= 1.0
        5 -> (v as Long) >= 0L
        6 -> (v as Long) >= 0L
        // Branches 7 and 8 reject zero, unlike the other non-negative checks.
        7 -> (v as Double) > 0.0
        8 -> (v as Long) > 0L
        9 -> (v as Double) >= 0.0
        10 -> (v as Double) >= 0.0 && v <= 1.0
        11 -> (v as Double) >= 0.0 && v <= 1.0
        12 -> (v as Long) >= 0L
        13 -> (v as Long) >= 0L
        14 -> (v as Long) >= 0L
        15 -> (v as Long) >= 0L
        else -> (v as Long) >= 0L
    }

    /**
     * Uses the animator's current value as a vertical pixel offset, so the animator must produce
     * Float values.
     */
    override fun c(valueAnimator: ValueAnimator, view: View) {
        view.translationY = valueAnimator.animatedValue as Float
    }
}
