/*
 * Applies the shape variant tapped in the picker that showShapeItems fills. which 0, 1 and 2 set
 * shape mode codes 1, 3 and 2 on the SelectionView, paired with the mode's single, remove and add
 * icons. Each branch first slides the size panel down, then sets the shape mode and highlights the
 * shape button with the chosen icon, then hides the picker.
 */
package com.elvalia.selectionlib.activity

import android.view.View
import com.elvalia.selectionlib.customView.SelectionView
import com.elvalia.selectionlib.helper.BRUSH_MODE
import com.elvalia.sticker_maker.R

internal class ShapeChoiceListener(private val which: Int, private val activity: SelectionActivity,
                                   private val mode: BRUSH_MODE) : View.OnClickListener {

    override fun onClick(v: View) {
        when (which) {
            0 -> {
                activity.toggleSeekBarPanel(false)
                activity.findViewById<SelectionView>(R.id.selectionView).setShapeMode(1, mode)
                // setActiveButton switches the SelectionView to this shape through brushMode,
                // which SelectionActivity set to this shape when its button was tapped.
                activity.setActiveButton(mode.singleShapeId)

                activity.findViewById<View>(R.id.selection_items).visibility = View.GONE
            }
            1 -> {
                activity.toggleSeekBarPanel(false)
                activity.findViewById<SelectionView>(R.id.selectionView).setShapeMode(3, mode)
                activity.setActiveButton(mode.removeShapeId)

                activity.findViewById<View>(R.id.selection_items).visibility = View.GONE
            }
            2 -> {
                activity.toggleSeekBarPanel(false)
                activity.findViewById<SelectionView>(R.id.selectionView).setShapeMode(2, mode)
                activity.setActiveButton(mode.addShapeId)

                activity.findViewById<View>(R.id.selection_items).visibility = View.GONE
            }
            else -> throw NullPointerException()
        }
    }

}
