// Stand-in holder for the PremiumHelper SDK's remote config, as SplashActivity reaches it.
package androidx.sqlite.db.framework

import com.telriro.premiumhelper.configuration.RemoteConfig

object d_2 {
    /** Set when PremiumHelper starts (PremiumSetup.initialize). */
    @JvmField
    @Volatile
    var o: RemoteConfig? = null
}
