/*
 * Shared by the sheet's buttons, each built with its own action code.
 */
package com.elvalia.dialogslib.actionbottomsheet

import android.os.Bundle
import android.view.View

/**
 * A button of the sheet: sends the action (ActionBottomSheetData.ACTION_*) as the fragment result
 * under data.requestKey, then dismisses the sheet.
 */
class ActionClickListener(
    private val action: Int,
    private val dialog: ActionBottomSheetDialog,
    private val data: ActionBottomSheetData
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val result = Bundle()
        result.putInt(ActionBottomSheetData.KEY_ACTION, action)
        // The result is set before the dismiss, and dismissAllowingStateLoss also works after the
        // activity has saved its state.
        dialog.parentFragmentManager.setFragmentResult(data.requestKey, result)
        dialog.dismissAllowingStateLoss()
    }
}
