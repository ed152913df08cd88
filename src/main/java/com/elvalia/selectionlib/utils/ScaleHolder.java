/*
 * Mutable holder for a single float ratio, defaulting to 0.
 */
package com.elvalia.selectionlib.utils;

public final class ScaleHolder {
	public ScaleHolder() {
	}
	
	public float ratio;
}
