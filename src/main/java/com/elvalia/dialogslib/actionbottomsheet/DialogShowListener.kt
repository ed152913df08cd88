/*
 * Runs once the dialog window shows, when the material bottom-sheet frame exists. It stores the
 * behaviour on the dialog for LayoutListener and registers the dialog's own callback and listener
 * instances, so onPause can remove exactly those.
 */
package com.elvalia.dialogslib.actionbottomsheet

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * When the sheet shows: opens it fully, and adds the callback and the layout listener that the
 * dialog removes again in onPause.
 */
class DialogShowListener(private val dialog: ActionBottomSheetDialog) : DialogInterface.OnShowListener {

    override fun onShow(d: DialogInterface?) {
        // Without the frame, nothing is registered and bottomSheetBehavior is left unchanged.
        val sheet = dialog.dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            ?: return
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.addBottomSheetCallback(dialog.bottomSheetCallback)
        dialog.bottomSheetBehavior = behavior
        dialog.binding.dummyView.viewTreeObserver.addOnGlobalLayoutListener(dialog.layoutListener)
    }
}
