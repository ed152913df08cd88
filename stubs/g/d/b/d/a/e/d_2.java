// Stand-in for the client that g.d.b.d.a.e.b.a(context) gives (name kept as its caller
// uses it); b() starts it, a no-op on this host.
package g.d.b.d.a.e;

public final class d_2 {
    public void b() {
    }
}
