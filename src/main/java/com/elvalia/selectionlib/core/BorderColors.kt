/*
 * A fixed ten-entry palette indexed from 0; @JvmField exposes it to Java as a plain static field
 * without a getter.
 */
package com.elvalia.selectionlib.core

import android.graphics.Color

/** Border colours offered in the crop dialog; the first is the default. */
object BorderColors {
    @JvmField
    val COLORS = intArrayOf(
        Color.BLACK,
        Color.WHITE,
        Color.RED,
        Color.parseColor("#FF9800"),
        Color.YELLOW,
        Color.GREEN,
        Color.CYAN,
        Color.BLUE,
        Color.MAGENTA,
        Color.GRAY
    )
}
