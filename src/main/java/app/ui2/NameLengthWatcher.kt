/*
 * Updates the name length label in the pack dialog each time the name text changes, showing the
 * current length against the maximum.
 */
package app.ui2

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.elvalia.sticker_maker.data.contract.AbstractTextWatcher
import sticker.databinding.StickerPackDialogBinding

class NameLengthWatcher(
    activity: AppCompatActivity,
    val binding: StickerPackDialogBinding
) : AbstractTextWatcher() {

    val context: Context = activity
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
        // The text must not be null, or the !! throws; the label reads, for example, 12 out of 30.
        val textLength = s!!.length
        binding.stickerPackNameLengthTv.text = StickerPackDialogs.getNameLengthText(
            context,
            textLength
        )
    }
}
