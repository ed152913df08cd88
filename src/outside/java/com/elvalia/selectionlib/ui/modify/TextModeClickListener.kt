/*
 * Dispatches a click by clickType, casting target to the type each branch needs. Type 0 enters
 * text mode on a ModifyFragment: it posts a text_clicked event, passes the TEXT option container
 * state to the view model, shows the add-text controller with null, and attaches apply, cancel and
 * keyboard-visibility listeners that each hold the fragment. Type 1 goes back from a sticker pack
 * detail activity, type 2 calls m on a StartLikeProActivity, and any other value forwards a font
 * row's view state to its item callback.
 */
package com.elvalia.selectionlib.ui.modify

import android.view.View
import androidx.appcompat.app.b0_2
import com.elvalia.selectionlib.data.modify.AdjustContainerType
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity
import com.telriro.premiumhelper.ui.startlikepro.StartLikeProActivity
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox
import net.elvalia.marketlibrary.ui.list.fonts.FontListAdapter

class TextModeClickListener(val target: Any, val clickType: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (clickType) {
            0 -> {
                //  --- click listener for text mode
                target as ModifyFragment

                val data = LinkedHashMap<String, Any>()
                val payload = b0_2.h(data, emptyMap<String, Any>(), emptyMap<String, Any>())
                EventBox.post(
                    Event(
                        "text_clicked",
                        data,
                        payload
                    )
                )

                // The other modes call renderOptionContainerViewState, but this branch hands the
                // TEXT state to optionContainerViewStateData directly.
                target.viewModel().optionContainerViewStateData.k(OptionContainerViewState(AdjustContainerType.TEXT))
                target.binding().addTextControllerView.show(null)
                target.binding().addTextControllerView.setOnApplyListener(ApplyListener(target))
                target.binding().addTextControllerView.setOnCancelListener(CancelListener(target))
                target.binding().addTextControllerView.setOnKeyboardVisibilityChangeListener(
                    KeyboardVisibilityListener(target)
                )

            }
            1 -> {
                //  --- click listener for sticker pack detail activity
                target as StickerPackDetailActivity
                target.onBackPressed()
            }
            2 -> {
                //  --- click listener for start like pro activity
                target as StartLikeProActivity
                target.m()
            }
            else -> {
                //  --- click listener for font library
                target as FontListAdapter.FontLibraryViewHolder
                // The !! requires viewState to be set on the row's binding; when it is null, a
                // NullPointerException is thrown even if onItemClicked is null.
                target.onItemClicked?.invoke(target.binding.viewState!!)
            }

        }
    }

}
