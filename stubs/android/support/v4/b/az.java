// Stand-in for the support library's TaskStackBuilder (android.support.v4.b.az), over the platform one.
package android.support.v4.b;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class az {
    private final Context context;
    private final TaskStackBuilder stack;

    private az(Context context) {
        this.context = context;
        this.stack = TaskStackBuilder.create(context);
    }

    public static az a(Context context) {
        return new az(context);
    }

    public az b(Intent intent) {
        stack.addNextIntentWithParentStack(intent);
        return this;
    }

    public void a() {
        // getIntents() puts the new-task flags on the first intent, as startActivities() would.
        context.startActivities(stack.getIntents());
    }
}
