/*
 * Click listener whose action depends on kind: 0 runs a rename callback held in target, then
 * dismisses the PopupWindow held in argument; any other kind passes target and argument to
 * StartLikeProActivity.k.
 */
package app.ui2

import android.view.View
import android.widget.PopupWindow
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.startlikepro.StartLikeProActivity

class MenuItemClickListener(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
)  : View.OnClickListener{

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // These casts are unchecked, so a target or argument that does not match kind
                // fails with ClassCastException only when the view is clicked.
                val renameClicked = target as () -> Unit
                val window = argument as PopupWindow
                renameClicked()
                window.dismiss()
            }
            else -> StartLikeProActivity.k(target as StartLikeProActivity, argument as PremiumHelper)
        }
    }
}
