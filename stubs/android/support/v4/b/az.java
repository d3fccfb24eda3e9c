// Stand-in for the support library's TaskStackBuilder (android.support.v4.b.az), over the platform one.
package android.support.v4.b;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class az {
    private final TaskStackBuilder stack;

    private az(TaskStackBuilder stack) {
        this.stack = stack;
    }

    public static az a(Context context) {
        return new az(TaskStackBuilder.create(context));
    }

    public az b(Intent intent) {
        stack.addNextIntentWithParentStack(intent);
        return this;
    }

    public void a() {
        stack.startActivities();
    }
}
