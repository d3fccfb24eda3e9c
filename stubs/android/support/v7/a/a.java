// Stand-in for the support library's ActionBar (android.support.v7.a.a), over the platform ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void b(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    public void a(int title) {
        bar.setTitle(title);
    }
}
