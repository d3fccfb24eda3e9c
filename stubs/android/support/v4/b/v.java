// Stand-in for the support library's FragmentManager (android.support.v4.b.v), over the platform one.
package android.support.v4.b;

import android.app.FragmentManager;

public class v {
    final FragmentManager m;

    public v(FragmentManager m) {
        this.m = m;
    }

    public q a(String tag) {
        return (q) m.findFragmentByTag(tag);
    }

    public q a(int id) {
        return (q) m.findFragmentById(id);
    }
}
