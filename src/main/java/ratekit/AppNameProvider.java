/*
 * Loads the label from the application info through the package manager and returns it as a
 * String.
 */
package ratekit;

import android.content.Context;

/** The app's label as the launcher shows it. */
public final class AppNameProvider {

    private AppNameProvider() {}

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
