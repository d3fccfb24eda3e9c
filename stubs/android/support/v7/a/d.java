// Stand-in for the support library's AppCompatActivity (android.support.v7.a.d), on the platform Activity.
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.b.v;
import android.support.v7.widget.Toolbar;

public class d extends Activity {

    public v e() {
        return new v(getFragmentManager());
    }

    public a f() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void c() {
        invalidateOptionsMenu();
    }
}
