/*
 * Groups a move detector, a scale detector and a gesture detector built on the same ModifyView. It
 * keeps the motion type the gesture detector last reported, along with touch-down position and
 * time fields.
 */
package com.elvalia.selectionlib.data.gesture

import com.elvalia.selectionlib.core.gesture.GestureDetector
import com.elvalia.selectionlib.core.gesture.MoveDetector
import com.elvalia.selectionlib.core.gesture.ScaleDetector
import com.elvalia.selectionlib.ui.modify.ModifyView

class GestureHandler(val view: ModifyView) {

  val moveDetector = MoveDetector(view)

  val scaleDetector = ScaleDetector(view)

  val gestureDetector = GestureDetector(
    view.context,
    view
  ).apply {
    listener = MotionTypeListener()
  }

  var touchDownX = 0f

  var touchDownY = 0f

  var touchDownTime = 0L

  var motionType = MotionType.NONE

  /**
   * Sets the handler's motionType to each value the gesture detector passes in.
   */
  private inner class MotionTypeListener : Function1<MotionType, Unit> {
    override fun invoke(motionType: MotionType) {
      this@GestureHandler.motionType = motionType
    }
  }
}
