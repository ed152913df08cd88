// Stand-in (decompiled name l.a0.b) for the PremiumHelper SDK's "has premium" check, as AdAppOpen calls it.
package l.a0

import android.content.Context
import com.telriro.premiumhelper.PremiumHelper

object b {
    /** True when the user has an active purchase (no app-open ads). */
    @JvmStatic
    fun P0(context: Context): Boolean = PremiumHelper.a_2.a().hasActivePurchase()
}
