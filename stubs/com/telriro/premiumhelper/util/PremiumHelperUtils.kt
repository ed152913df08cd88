// Stand-in for the PremiumHelper SDK's utilities (com.telriro.premiumhelper.util.PremiumHelperUtils).
package com.telriro.premiumhelper.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

object PremiumHelperUtils {

    /** Opens [url] in a browser. */
    @JvmStatic
    fun q(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
