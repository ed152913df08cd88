/*
 * Each tool carries three drawable ids, with 0 meaning none; hasShapeImages tests only addShapeId,
 * so RECTANGLE gives true and BRUSH gives false.
 */
package com.elvalia.selectionlib.helper

import com.elvalia.sticker_maker.R

/**
 * The editor's tools. The shape tools carry the icons of their single, remove and add variants
 * (the options row and the tool button show them); the other tools have none (0).
 */
enum class BRUSH_MODE(val singleShapeId: Int, val removeShapeId: Int, val addShapeId: Int) {
    RECTANGLE(R.drawable.selection_rect_single, R.drawable.selection_rect_remove, R.drawable.selection_rect_add),
    CIRCLE(R.drawable.selection_circle_single, R.drawable.selection_circle_remove, R.drawable.selection_circle_add),
    OVAL(R.drawable.selection_oval_single, R.drawable.selection_oval_remove, R.drawable.selection_oval_add),
    FREEHAND(R.drawable.selection_freehand_single, R.drawable.selection_freehand_remove, R.drawable.selection_freehand_add),
    /**
     * 0 is never a valid resource id, which is what makes it usable as the marker for no icon.
     */
    BRUSH(0, 0, 0),
    ERASER(0, 0, 0),
    SMART(0, 0, 0);

    val hasShapeImages: Boolean
        get() = addShapeId != 0
}
