/*
 * Sets showBrushCircle to false, then invalidate asks for a redraw that leaves the circle out.
 */
package lib.selection.core.task

import com.elvalia.selectionlib.customView.SelectionView

/** Posted after a brush or eraser tap: hides the size circle again. */
class InvalidateRunnable(private val view: SelectionView) : Runnable {
    override fun run() {
        view.showBrushCircle = false
        view.invalidate()
    }
}
