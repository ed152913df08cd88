package lib.common.android.util.app

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.telriro.premiumhelper.PremiumHelper

object AppUtils {
    /** The app's default preferences. */
    @Suppress("DEPRECATION")
    fun getPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /** Premium (no ads) as the PremiumHelper stand-in reports it. */
    fun isProUser(context: Context): Boolean = PremiumHelper.a_2.a().hasActivePurchase()
}
