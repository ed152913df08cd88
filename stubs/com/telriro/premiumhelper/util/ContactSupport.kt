// Stand-in for the PremiumHelper SDK's contact-support helper (com.telriro.premiumhelper.util.ContactSupport).
package com.telriro.premiumhelper.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.telriro.premiumhelper.PremiumHelper

object ContactSupport {

    /** Opens an e-mail to support: the VIP address for a paid user, the regular one otherwise. */
    @JvmStatic
    fun d(activity: Activity, email: String, vipEmail: String) {
        val address = if (PremiumHelper.a_2.a().hasActivePurchase()) vipEmail else email
        activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")))
    }
}
