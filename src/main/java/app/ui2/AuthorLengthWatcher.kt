/*
 * Updates the author length label in the pack dialog each time the author text changes, showing
 * the current length against the maximum.
 */
package app.ui2

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.elvalia.sticker_maker.data.contract.AbstractTextWatcher
import sticker.databinding.StickerPackDialogBinding

class AuthorLengthWatcher(
    activity: AppCompatActivity,
    val binding: StickerPackDialogBinding
) : AbstractTextWatcher() {

    val context: Context = activity
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
        // The text must not be null, or the !! throws; it reuses the name label's format, so both
        // fields show a count out of 30.
        val textLength = s!!.length
        binding.stickerPackAuthorLengthTv.text = StickerPackDialogs.getNameLengthText(
            context,
            textLength
        )
    }
}
