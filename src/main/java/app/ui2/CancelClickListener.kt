/*
 * Handles the dialog's cancel button. It hides the soft keyboard using the author field's window
 * token, runs the cancel callback, then dismisses the dialog, so the keyboard is closed while the
 * field is still attached.
 */
package app.ui2

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import sticker.databinding.StickerPackDialogBinding

class CancelClickListener(
    val binding: StickerPackDialogBinding,
    val onCancelled: () -> Unit,
    val alertDialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val imm =
            binding.stickerPackAuthorEt.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(binding.stickerPackAuthorEt.windowToken, 0)
        onCancelled()
        alertDialog.dismiss()
    }
}
