// Stand-in for the PremiumHelper SDK's rate helper and its rate dialog (com.telriro.premiumhelper.ui.rate.RateHelper).
package com.telriro.premiumhelper.ui.rate

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.elvalia.sticker_maker.R
import com.telriro.premiumhelper.util.PremiumHelperUtils

class RateHelper {

    enum class RateMode { VALIDATE_INTENT }

    /**
     * Shows the rate dialog. [theme] is a dialog theme (-1: the default), [source] names the
     * caller (not used here), [onClosed] runs when the dialog closes.
     */
    fun f(fragmentManager: FragmentManager, theme: Int, source: String?, onClosed: (() -> Unit)?) {
        val dialog = RateDialog()
        dialog.dialogTheme = if (theme > 0) theme else 0
        dialog.onClosed = onClosed
        dialog.show(fragmentManager, RateDialog.TAG)
    }

    /** A plain dialog: "Rate" opens the app's store page, "Later" closes it. */
    class RateDialog : DialogFragment() {
        var dialogTheme = 0
        var onClosed: (() -> Unit)? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext(), dialogTheme)
                .setTitle(R.string.ph_rate_title)
                .setMessage(R.string.ph_rate_message)
                .setPositiveButton(R.string.ph_rate_button) { _, _ ->
                    val activity = requireActivity()
                    PremiumHelperUtils.q(activity, "https://play.google.com/store/apps/details?id=" + activity.packageName)
                }
                .setNegativeButton(R.string.ph_rate_later, null)
                .create()

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            onClosed?.invoke()
        }

        companion object {
            const val TAG = "ph_rate_dialog"
        }
    }
}
