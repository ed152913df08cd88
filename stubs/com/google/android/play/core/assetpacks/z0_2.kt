// Stand-in holder for the PremiumHelper SDK's ad manager, as SplashActivity reaches it.
package com.google.android.play.core.assetpacks

import com.telriro.ads.AdManager

object z0_2 {
    /** Set when PremiumHelper starts (PremiumSetup.initialize). */
    @JvmField
    @Volatile
    var n: AdManager? = null
}
