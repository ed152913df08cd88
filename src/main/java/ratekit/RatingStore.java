/*
 * Keeps one boolean in a private preferences file. shouldShowRequest negates it, so it defaults to
 * true on a fresh install. markRequestHandled writes it through apply, which saves in the
 * background while later reads in this process already see true.
 */
package ratekit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the rate request was answered: until then it is shown, afterwards never again.
 */
public final class RatingStore {

    private static final String PREFS = "ratekit_rating";
    private static final String KEY_HANDLED = "request_handled";

    private RatingStore() {}

    public static boolean shouldShowRequest(Context context) {
        return !prefs(context).getBoolean(KEY_HANDLED, false);
    }

    public static void markRequestHandled(Context context) {
        prefs(context).edit().putBoolean(KEY_HANDLED, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
