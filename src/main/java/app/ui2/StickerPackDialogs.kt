/*
 * Builds and shows the dialog for editing a sticker pack's name and author. Both fields are capped
 * at 30 characters, and length watchers keep their counters current. The save and cancel buttons
 * get listeners that share the dialog, so either one can dismiss it. The window is resized to 80%
 * of the screen width once it is shown.
 */
package app.ui2

import android.content.Context
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.elvalia.sticker_maker.R
import sticker.databinding.StickerPackDialogBinding

object StickerPackDialogs {


    /**
     * Uses 30 as the maximum, the same cap as the input filters in showUpdateDialog; change both
     * together.
     */
    fun getNameLengthText(context: Context, nameLength: Int): String {
        return context.getString(
            R.string.sticker_pack_name_length_mask,
            nameLength,
            30
        )
    }

    fun showUpdateDialog(
        activity : AppCompatActivity,
        name: String,
        author: String,
        onCancelled: () -> Unit,
        onCreated: (String, String) -> Unit
    ) {
        val alertDialog = AlertDialog.Builder(activity).create()
        val inflater = LayoutInflater.from(activity)
        // Inflates with no parent, so the dialog's view takes its layout from setView below.
        val binding: StickerPackDialogBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_add_sticker_pack,
            null,
            false,
            null
        )
        binding.stickerPackNameEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        binding.stickerPackAuthorEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        // The watchers are attached before setText, so the initial values already fill both length
        // labels.
        val nameWatcher = NameLengthWatcher(activity, binding)
        binding.stickerPackNameEt.addTextChangedListener(nameWatcher)
        binding.stickerPackAuthorEt.addTextChangedListener(AuthorLengthWatcher(activity, binding))
        binding.stickerPackAuthorEt.setText(author)
        binding.stickerPackNameEt.setText(name)
        binding.dialogTitleTv.setText(R.string.sticker_dialog_title_update)

        binding.saveBtn.setText(R.string.update)
        // The original name and author go to the save listener so it can tell which values the
        // user changed.
        binding.saveBtn.setOnClickListener(PackSaveClickListener(binding, activity , name, author, onCreated, alertDialog))
        binding.cancelBtn.setOnClickListener(CancelClickListener(binding, onCancelled, alertDialog))

        alertDialog.setView(binding.root)

        // Window attributes are adjusted after show, when the window is set up; the transparent
        // background lets the layout's own shape show.
        alertDialog.show()
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val displayMetrics = alertDialog.context.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(alertDialog.window?.attributes)
        // On a 1080 pixel wide screen the dialog is 864 pixels wide.
        val windowWidth = (width * 0.8f).toInt()
        layoutParams.width = windowWidth
        alertDialog.window?.attributes = layoutParams

    }

}
