// Stand-in (decompiled name g.d.b.c.c0.c) for the PremiumHelper SDK's "has premium" check, as AdBanner and ExitAdProvider call it.
package g.d.b.c.c0

import android.content.Context
import com.telriro.premiumhelper.PremiumHelper

object c {
    /** True when the user has an active purchase (no banner or exit ad). */
    @JvmStatic
    fun Y(context: Context): Boolean = PremiumHelper.a_2.a().hasActivePurchase()
}
