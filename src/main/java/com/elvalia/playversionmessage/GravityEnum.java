/*
 * Declares three alignment choices: start, center and end.
 */
package com.elvalia.playversionmessage;

public enum GravityEnum {
    START, CENTER, END;
}
