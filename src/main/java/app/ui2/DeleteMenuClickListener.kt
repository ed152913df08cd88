/*
 * Click listener that runs the delete callback, then dismisses the popup it was given.
 */
package app.ui2

import android.view.View
import android.widget.PopupWindow

class DeleteMenuClickListener(
    @JvmField val deleteClicked: () -> Unit,
    @JvmField val popupWindow: PopupWindow
)  : View.OnClickListener{

    override fun onClick(v: View?) {
        deleteClicked()
            popupWindow.dismiss()
    }

}
