// Stand-in holder j0_2 for the PremiumHelper SDK's ad manager, as util/AdHelper reaches it.
package com.google.android.gms.internal.ads

import com.telriro.ads.AdManager

object j0_2 {
    /** Set when PremiumHelper starts (PremiumSetup.initialize); the same instance as z0_2.n. */
    @JvmField
    @Volatile
    var j: AdManager? = null
}
