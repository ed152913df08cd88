// Stand-in for an outside SDK's factory that the application calls at start (name kept
// as its caller uses it): a(context) gives the client whose b() starts it; nothing runs here.
package g.d.b.d.a.e;

import android.content.Context;

public final class b {
    private b() {
    }

    public static Object a(Context context) {
        return new d_2();
    }
}
