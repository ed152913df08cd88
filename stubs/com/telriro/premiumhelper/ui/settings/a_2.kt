// Stand-in for the PremiumHelper SDK's settings-screen options (com.telriro.premiumhelper.ui.settings.a_2).
package com.telriro.premiumhelper.ui.settings

import android.os.Bundle

/** Only the support addresses reach the plain settings screen; the other options are not used. */
@Suppress("UNUSED_PARAMETER")
class a_2(
    val supportEmail: String?,
    val supportEmailVip: String?,
    o3: Any?, o4: Any?, o5: Any?, o6: Any?, o7: Any?, o8: Any?, o9: Any?, o10: Any?,
    o11: Any?, o12: Any?, o13: Any?, o14: Any?, o15: Any?, o16: Any?, o17: Any?, o18: Any?,
    o19: Any?, o20: Any?, o21: Any?, o22: Any?, o23: Any?, o24: Any?, o25: Any?, o26: Any?,
    o27: Any?, o28: Any?, o29: Any?, o30: Any?,
    o31: Boolean?,
    o32: Any?
) {
    /** The options as intent extras for [PHSettingsActivity]. */
    fun a(): Bundle {
        val extras = Bundle()
        extras.putString(EXTRA_SUPPORT_EMAIL, supportEmail)
        extras.putString(EXTRA_SUPPORT_EMAIL_VIP, supportEmailVip)
        return extras
    }

    companion object {
        const val EXTRA_SUPPORT_EMAIL = "support_email"
        const val EXTRA_SUPPORT_EMAIL_VIP = "support_email_vip"
    }
}
