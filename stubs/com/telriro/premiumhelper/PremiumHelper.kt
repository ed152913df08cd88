// Stand-in for the PremiumHelper SDK's main class (com.telriro.premiumhelper.PremiumHelper).
package com.telriro.premiumhelper

import android.app.Application
import androidx.sqlite.db.framework.d_2
import com.google.android.gms.internal.ads.j0_2
import com.google.android.play.core.assetpacks.z0_2
import com.telriro.ads.AdManager
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.configuration.RemoteConfig
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.ui.rate.RateHelper

class PremiumHelper(
    val application: Application,
    val configuration: PremiumHelperConfiguration
) {
    /** The user's purchase state. Nothing can be bought here: only a test sets it. */
    @Volatile
    var purchased: Boolean = false

    /** The app's configuration values (terms and privacy links, ad ids, ...). */
    val i = Configuration(configuration.values)

    /** Remote config: no fetch happens, so it answers the app's configured values or defaults. */
    val remoteConfig = RemoteConfig(configuration.values)

    /** Ad manager: no ad ever fills. */
    val adManager = AdManager(this)

    /** Rate / offer dialog. */
    val o = RateHelper()

    fun hasActivePurchase(): Boolean = purchased

    companion object C {
        @JvmField
        @Volatile
        var E: PremiumHelper? = null

        /** Starts the created instance: publishes its ad manager and remote config. */
        @JvmStatic
        fun e(premiumHelper: PremiumHelper) {
            z0_2.n = premiumHelper.adManager
            j0_2.j = premiumHelper.adManager
            d_2.o = premiumHelper.remoteConfig
        }
    }

    /** Instance access. */
    object a_2 {
        @JvmStatic
        fun a(): PremiumHelper = E
            ?: throw IllegalStateException("PremiumHelper is not initialized. Call PremiumSetup.initialize() first.")
    }
}
