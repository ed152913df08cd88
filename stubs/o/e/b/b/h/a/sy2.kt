// Stand-in (decompiled name sy2) for the PremiumHelper SDK's "has premium" check, as the screens call it.
package o.e.b.b.h.a

import android.content.Context
import com.telriro.premiumhelper.PremiumHelper

object sy2 {
    /** True when the user has an active purchase (ads off). */
    @JvmStatic
    fun H0(context: Context): Boolean = PremiumHelper.a_2.a().hasActivePurchase()
}
