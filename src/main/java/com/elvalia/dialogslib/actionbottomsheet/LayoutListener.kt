/*
 * Each layout pass of the watched view sets the stored behaviour to expanded; before
 * DialogShowListener stores a behaviour, the null check makes this a no-op.
 */
package com.elvalia.dialogslib.actionbottomsheet

import android.view.ViewTreeObserver
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Keeps the sheet fully open when its content changes size (e.g. an ad appears), so no part of it
 * is left below the screen.
 */
class LayoutListener(private val dialog: ActionBottomSheetDialog) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        dialog.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
