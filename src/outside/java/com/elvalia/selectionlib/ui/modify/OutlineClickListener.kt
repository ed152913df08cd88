/*
 * Opens the outline editor of a ModifyFragment for clickType 0, or for any other value casts
 * target to StartLikeProActivity and calls its m method. The outline path sets outlineClickTime to
 * 1, posts an outline_clicked event with an empty data map and switches the option container to
 * BORDER. From there, OutlineSaveClickListener keeps the outline and AdjustActionClickListener's
 * BORDER branch discards it, and both return to OPTION.
 */
package com.elvalia.selectionlib.ui.modify

import android.view.View
import androidx.appcompat.app.b0_2
import com.elvalia.selectionlib.data.modify.AdjustContainerType
import com.telriro.premiumhelper.ui.startlikepro.StartLikeProActivity
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox

class OutlineClickListener(val target: Any, val clickType: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (clickType) {
            0 -> {
                //  --- click listener for outline mode
                target as ModifyFragment
                target.outlineClickTime = 1

                val data = LinkedHashMap<String, Any>()
                val payload = b0_2.h(data, emptyMap<String, Any>(), emptyMap<String, Any>())
                EventBox.post(
                    Event(
                        "outline_clicked",
                        data,
                        payload
                    )
                )

                target.renderOptionContainerViewState(OptionContainerViewState(AdjustContainerType.BORDER))
            }
            else -> {
                //  --- click listener for start like pro activity
                target as StartLikeProActivity
                target.m()
            }

        }
    }

}
