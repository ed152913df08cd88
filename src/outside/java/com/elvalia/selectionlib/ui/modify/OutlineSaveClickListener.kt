/*
 * Saves the outline settings of a ModifyFragment. It reads the border width from the outline
 * controller and the name of the color selected in the color adapter, posts both as outline_width
 * and outline_color in an outline_saved event, then returns the option container to OPTION.
 */
package com.elvalia.selectionlib.ui.modify

import android.view.View
import androidx.appcompat.app.b0_2
import com.elvalia.selectionlib.data.modify.AdjustContainerType
import kotlin.Pair
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox

class OutlineSaveClickListener(val fragment: ModifyFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val outlineWidth = fragment.binding().outlineControllerView.getBorderWith()

        val colorAdapter =
            fragment.colorAdapterLazy.value as ColorRecyclerViewAdapter

        // selectedPosition must be a valid index into currentList, or the lookup throws. Reading
        // colorAdapterLazy.value creates the adapter if it was not yet made.
        val colorName =
            colorAdapter.currentList[colorAdapter.selectedPosition].color.name

        val data = LinkedHashMap<String, Any>()
        val payload = b0_2.h(data, emptyMap<String, Any>(), emptyMap<String, Any>())
        val widthPair = Pair("outline_width", outlineWidth)
        data[widthPair.first] = widthPair.second
        val colorPair = Pair("outline_color", colorName)
        data[colorPair.first] = colorPair.second
        EventBox.post(
            Event(
                "outline_saved",
                data,
                payload
            )
        )

        fragment.renderOptionContainerViewState(OptionContainerViewState(AdjustContainerType.OPTION))
    }
}
