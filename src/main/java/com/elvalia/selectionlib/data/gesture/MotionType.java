/*
 * Enumerates five motion states for gesture tracking, beginning with NONE.
 */
package com.elvalia.selectionlib.data.gesture;

public enum MotionType {
    NONE,
    WAITING,
    DRAW,
    SCALE,
    ZOOM
}
