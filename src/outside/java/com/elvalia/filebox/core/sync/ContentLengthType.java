/*
 * Defines one constant, UNKNOWN, pairing it with a fixed length value read through getLengthValue.
 */
package com.elvalia.filebox.core.sync;

public enum ContentLengthType {
    /**
     * UNKNOWN's length value is -1.
     */
    UNKNOWN(-1);

    private final long lengthValue;

    private ContentLengthType(long lengthValue) {
        this.lengthValue = lengthValue;
    }

    public final long getLengthValue() {
        return lengthValue;
    }
}
