/*
 * The null check runs first, so a null activity gives true without any call on it.
 */
package com.elvalia.adlib;

import android.app.Activity;

/**
 * Tells whether an activity can no longer show anything.
 */
final class ActivityStateChecker {
    static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
