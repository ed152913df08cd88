/*
 * A dialog button listener whose click does nothing; the dialog still closes.
 */
package com.elvalia.sticker_maker.ui

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
