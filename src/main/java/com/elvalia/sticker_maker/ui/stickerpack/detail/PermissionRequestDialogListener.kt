/*
 * Dialog handler that asks the system for the given permissions, whichever button was pressed. The
 * answer comes back to the activity's permission result callback under requestCode.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.content.DialogInterface
import androidx.core.app.ActivityCompat

class PermissionRequestDialogListener(
    val activity: StickerPackDetailActivity,
    val permissions: Array<String>,
    val requestCode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

        ActivityCompat.requestPermissions(activity, permissions, requestCode)

    }
}
