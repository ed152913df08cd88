/*
 * Validates and submits the pack dialog's name and author when the save button is pressed. Blank
 * fields show a toast and leave the dialog open. Otherwise it hides the keyboard and posts an
 * analytics event recording which values changed. It then passes the trimmed values to the
 * callback and dismisses the dialog. The name and author fields hold the values the dialog opened
 * with and serve only for the change comparison.
 */
package app.ui2

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elvalia.sticker_maker.R
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox
import net.elvalia.analyticslib.eventbox.userPropertiesOf
import sticker.databinding.StickerPackDialogBinding

class PackSaveClickListener(
    val binding: StickerPackDialogBinding,
    activity: AppCompatActivity,
    val name: String,
    val author: String,
    val onCreated: (String, String) -> Unit,
    val alertDialog: AlertDialog
) : View.OnClickListener{

    val context: Context = activity


    override fun onClick(v: View?) {
        // Text that is only whitespace trims to empty, so it counts as missing; the name is
        // checked before the author, and only one toast shows.
        if (binding.stickerPackNameEt.text.toString().trim() == "") {
            Toast.makeText(
                context,
                R.string.sticker_pack_name_empty,
                Toast.LENGTH_LONG
            ).show()
        } else if (binding.stickerPackAuthorEt.text.toString().trim() == "") {
            Toast.makeText(
                context,
                R.string.sticker_pack_author_empty,
                Toast.LENGTH_LONG
            ).show()
        } else {
            val imm =
                binding.stickerPackAuthorEt.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(binding.stickerPackAuthorEt.windowToken, 0)
            var packName: String
            var packAuthor: String
            packName = binding.stickerPackNameEt.text.toString().trim()
            packAuthor = binding.stickerPackAuthorEt.text.toString().trim()
            // The edited values are compared after trimming, so editing "Cats" to " Cats " still
            // gives 0.
            val packNameChanged: Int = if (packName != name) 1 else 0
            val packAuthorChanged: Int = if (packAuthor != author) 1 else 0

            val eventBox = EventBox
            val eventParams = LinkedHashMap<String, Any>()
            val eventExtras = userPropertiesOf(eventParams, emptyMap<String, Any>(), emptyMap<String, Any>())
            // The flags are put into the same map that was passed to userPropertiesOf above.
            eventParams["is_packname_changed"] = packNameChanged
            eventParams["is_author_changed"] = packAuthorChanged
            eventBox.post(Event("addtowp_save", eventParams, eventExtras))

            // The callback runs before dismissal and receives the trimmed values, not the raw
            // field text.
            onCreated(packName, packAuthor)
            alertDialog.dismiss()
        }

    }
}
