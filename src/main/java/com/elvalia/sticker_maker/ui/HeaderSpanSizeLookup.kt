/*
 * Position 0 spans 3 columns, a full row in a 3-span grid, and every other item spans 1.
 */
package com.elvalia.sticker_maker.ui

import androidx.recyclerview.widget.GridLayoutManager

class HeaderSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (position) {
            0 -> 3
            else -> 1
        }
    }
}
