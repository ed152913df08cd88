// Stand-in for the crash-reporting SDK the app starts (name kept as its callers use it):
// c(context) starts it, b(error) reports a caught error; here reports go to the log.
package g.b.a;

import android.content.Context;
import android.util.Log;

public final class j_2 {
    private j_2() {
    }

    public static void c(Context context) {
    }

    public static void b(Throwable error) {
        Log.e("CrashReporter", "caught error", error);
    }
}
