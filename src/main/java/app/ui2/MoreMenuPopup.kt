/*
 * Shows a drop-down popup, anchored under popUpView, with rename and delete buttons. Each button
 * runs the callback supplied by the caller and then dismisses the popup, so one tap performs one
 * action and closes the menu. The delete button gets this behaviour from DeleteMenuClickListener,
 * and the rename button gets it from an inline lambda.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.databinding.DataBindingUtil
import com.elvalia.sticker_maker.R
import sticker.databinding.PopupDetailMoreMenuBinding

object MoreMenuPopup {

    @JvmStatic
    fun show(
        layoutInflater: LayoutInflater,
        popUpView: View,
        renameClicked: () -> Unit,
        deleteClicked: () -> Unit
    ) {
        // The layout is inflated with no parent because its root becomes the PopupWindow's content
        // view and does not join an existing view hierarchy.
        val popupDetailMoreMenuBinding = DataBindingUtil.inflate<PopupDetailMoreMenuBinding>(
            layoutInflater, R.layout.popup_detail_more_menu, null, false, null
        )
        // Focusable lets the popup take input focus.
        val window = PopupWindow(popupDetailMoreMenuBinding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        popupDetailMoreMenuBinding.renameButton.setOnClickListener {
            renameClicked()
            window.dismiss()
        }
        popupDetailMoreMenuBinding.deleteButton.setOnClickListener(DeleteMenuClickListener(deleteClicked, window))


        window.apply {
            // Together with the focusable flag, this lets a touch outside the popup dismiss it.
            isOutsideTouchable = true
            // In PopupWindow, -1 selects the platform's default popup animation, and 0 would turn
            // animation off.
            animationStyle = -1
            showAsDropDown(popUpView)
        }

    }
}
