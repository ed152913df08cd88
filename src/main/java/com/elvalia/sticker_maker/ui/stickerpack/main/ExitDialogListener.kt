/*
 * Reads the action code from the result bundle, using -1 when the key is absent, and finishes the
 * activity only on ACTION_PRIMARY; requestKey is not read, so every result delivered to this
 * listener is treated the same.
 */
package com.elvalia.sticker_maker.ui.stickerpack.main

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.elvalia.dialogslib.actionbottomsheet.ActionBottomSheetData

/**
 * Result of the exit sheet: confirming finishes the activity (closes the app); cancelling leaves
 * it open, the sheet having already dismissed itself.
 */
class ExitDialogListener(private val activity: Activity) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (result.getInt(ActionBottomSheetData.KEY_ACTION, -1) == ActionBottomSheetData.ACTION_PRIMARY) {
            activity.finish()
        }
    }
}
