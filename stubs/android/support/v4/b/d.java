// Stand-in for the support library's ActivityOptionsCompat (android.support.v4.b.d), over ActivityOptions.
package android.support.v4.b;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Bundle;

public class d {
    private final ActivityOptions options;

    private d(ActivityOptions options) {
        this.options = options;
    }

    public static d a(Context context, int enterAnim, int exitAnim) {
        return new d(ActivityOptions.makeCustomAnimation(context, enterAnim, exitAnim));
    }

    public Bundle a() {
        return options.toBundle();
    }
}
