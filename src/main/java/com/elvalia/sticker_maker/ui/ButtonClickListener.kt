/*
 * Click handler for the detail screen's buttons, where the index given at construction picks the
 * action. Index 0 goes back, and 1 or 2 log an analytics event and then start the add-to-messenger
 * flow. The target is cast to StickerPackDetailActivity in each case, and any other index throws.
 */
package com.elvalia.sticker_maker.ui

import android.view.View
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox
import net.elvalia.analyticslib.EventData
import net.elvalia.analyticslib.EventType

internal class ButtonClickListener(
    private val index: Int,
    private val target: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> (target as StickerPackDetailActivity).onBackPressed()
            1, 2 -> {
                EventBox.post(Event(EventType.CUSTOM, "newpack_addtowp_clicked", EventData(), null))
                StickerPackDetailActivity.addToWhatsApp(target as StickerPackDetailActivity)
            }
            else -> throw NullPointerException()
        }
    }
}
