// Stand-in for the PremiumHelper SDK's premium-offering entry points (com.telriro.premiumhelper.b_2).
package com.telriro.premiumhelper

import android.app.Activity
import android.content.Intent
import com.telriro.premiumhelper.ui.startlikepro.StartLikeProActivity

object b_2 {

    /** Ignore the next app start (coming back from an SDK screen). The stand-in shows no app-open ad then anyway. */
    @JvmStatic
    fun a() {
    }

    object a_2 {
        /** Opens the premium offering screen; nothing can be bought there. */
        @JvmStatic
        fun a(activity: Activity) {
            activity.startActivity(Intent(activity, StartLikeProActivity::class.java))
        }
    }
}
