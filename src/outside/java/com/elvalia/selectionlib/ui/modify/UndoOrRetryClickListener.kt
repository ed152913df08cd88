/*
 * Sends a click either to the modify view's retry, for a ModifyFragment with clickType 0, or to a
 * StickerMarketDetailFragment's back callback for any other value. Because target is typed
 * Fragment, both casts compile, but passing the wrong subclass throws ClassCastException at
 * runtime.
 */
package com.elvalia.selectionlib.ui.modify

import android.view.View
import androidx.fragment.app.Fragment
import net.elvalia.marketlibrary.ui.detail.sticker.StickerMarketDetailFragment

class UndoOrRetryClickListener(val target: Fragment, val clickType: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (clickType) {
            0 -> {
                //  --- click listener for modify fragment
                target as ModifyFragment
                // This is the same retry call that follows each pop when the border panel is
                // discarded.
                target.binding().modifyView.retry()
            }
            else -> {
                //  --- click listener for sticker detail fragment
                target as StickerMarketDetailFragment
                target.onBackClicked?.invoke()
            }

        }
    }

}
