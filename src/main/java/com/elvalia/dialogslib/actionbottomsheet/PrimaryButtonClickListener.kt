/*
 * On every click, delegates to a fresh ActionClickListener with ACTION_PRIMARY, so both buttons
 * share one result and dismiss path.
 */
package com.elvalia.dialogslib.actionbottomsheet

import android.view.View

/**
 * The primary button: sends ACTION_PRIMARY and dismisses, like the secondary one does with its action.
 */
class PrimaryButtonClickListener(
    private val dialog: ActionBottomSheetDialog,
    private val data: ActionBottomSheetData
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ActionClickListener(ActionBottomSheetData.ACTION_PRIMARY, dialog, data).onClick(v)
    }
}
