/*
 * Dispatches a click by clickType to one of three targets, casting target to the type that branch
 * needs. Type 0 moves a ModifyFragment into adjust editing: it sets modifyClickTime, posts an
 * adjust_clicked event with an empty data map, selects the CLEAR brush and shows the MODIFY
 * container, which is the state that AdjustActionClickListener's MODIFY branch later leaves. Type
 * 1 picks the camera in the image-source sheet, and any other value opens the main activity's
 * drawer from its start edge.
 */
package com.elvalia.selectionlib.ui.modify

import android.view.Gravity
import android.view.View
import androidx.appcompat.app.b0_2
import com.elvalia.selectionlib.data.brush.BrushType
import com.elvalia.selectionlib.data.modify.AdjustContainerType
import com.elvalia.selectionlib.ui.modify.maskedit.BrushViewState
import com.elvalia.sticker_maker.data.action.TakePhotoType
import com.elvalia.sticker_maker.ui.stickerpack.detail.ImageSourceBottomSheet
import com.elvalia.sticker_maker.ui.stickerpack.main.MainActivity
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox

class ModifyClickListener(val target: Any, val clickType: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (clickType) {
            0 -> {
                //  --- click listener for adjust-edit mode
                target as ModifyFragment
                target.modifyClickTime = 1

                val data = LinkedHashMap<String, Any>()
                val payload = b0_2.h(data, emptyMap<String, Any>(), emptyMap<String, Any>())
                EventBox.post(
                    Event(
                        "adjust_clicked",
                        data,
                        payload
                    )
                )

                //set eraser
                target.viewModel().brushViewStateData.k(BrushViewState(BrushType.CLEAR))

                // The screen state (false, true, 1) is the counterpart of the (true, false, 2)
                // that the adjust back paths restore.
                target.renderModifyScreenViewState(
                    ModifyScreenViewState(false, true, 1)
                )
                target.renderOptionContainerViewState(OptionContainerViewState(AdjustContainerType.MODIFY))
            }

            1 -> {
                //  --- click listener for take photo bottom sheet
                target as ImageSourceBottomSheet
                target.dismiss()
                target.onTypeSelected?.invoke(TakePhotoType.CAMERA)
                target.dismiss()
            }

            else -> {
                //  --- click listener for main activity
                target as MainActivity
                target.binding.drawerLayout.openDrawer(Gravity.START)
            }
        }
    }
}
