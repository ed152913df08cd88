/*
 * Carries an int selector and two untyped references, and implements four unrelated callbacks that
 * each cast d and e to the types they need. One handles a preference click for premium handling.
 * One runs a guarded task that hands a collection to a batch sink. One forwards a result to zu,
 * and one passes an activity-created hook to d_2.b. Only invoke reads c, so each instance works
 * only in the role whose casts its values satisfy.
 */
package com.applovin.impl.mediation.debugger.ui.a

import android.app.Activity
import android.content.Context

import androidx.preference.Preference

import batch.BatchHandler
import com.applovin.impl.sdk.o_2
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity
import com.yandex.mobile.ads.impl.bl0
import com.yandex.mobile.ads.impl.ua_2
import com.yandex.mobile.ads.impl.zu
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.preferences.PremiumPreference
import sync.Guard

// Shared callback holder; [c] selects the branch taken in [invoke].
class n_2(val c: Int, val d: Any?, val e: Any?) :
    com.applovin.impl.sdk.utils.b_2.a_2,
    Guard.Task,
    bl0.a_2,
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        d as PremiumPreference
        e as Context
        // When d.E() is false, the click goes to the preference's own listener R, and a missing
        // listener yields false, which reports the click as unhandled.
        if (!d.E()) {
            return d.R?.onPreferenceClick(preference) ?: false
        }
        // PremiumHelper.o runs only for an Activity context, with the source PREFERENCE, "_" and
        // d.m joined together. Other contexts skip the call but still return true.
        if (e is Activity) {
            PremiumHelper.o(
                PremiumHelper.Companion.a(),
                Analytics.CommonSources.PREFERENCE + "_" + d.m
            )
        }
        return true
    }

    override fun execute(): Any? {
        d as BatchHandler
        e as Iterable<*>
        // Hands the whole iterable to the sink in one call, and the task result is null.
        d.sink.accept(e)
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(it: Any?) {
        // When c is 2, d is paired with an Exception and an Int result. Any other value treats e
        // as a string list and the result as a list result.
        when (c) {
            2 -> {
                d as ua_2.a_2<Int>; e as Exception
                zu.h(d, e, it as ua_2<Int>)
            }
            else -> {
                d as ua_2.a_2<List<String>>; e as List<String>
                zu.h0(d, e, it as ua_2<List<String>>)
            }
        }
    }

    /**
     * The created activity must be a MaxDebuggerAdUnitDetailActivity for this cast to succeed.
     */
    override fun onActivityCreated(activity: Activity) {
        d_2.b(
            d as com.applovin.impl.mediation.debugger.b.a.a_2,
            e as o_2,
            activity as MaxDebuggerAdUnitDetailActivity
        )
    }
}
