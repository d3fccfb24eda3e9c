// Stand-in for the support library's TaskStackBuilder over the platform one.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {
    private final Context context;
    private final android.app.TaskStackBuilder stack;

    private TaskStackBuilder(Context context) {
        this.context = context;
        this.stack = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntentWithParentStack(Intent intent) {
        stack.addNextIntentWithParentStack(intent);
        return this;
    }

    public void startActivities() {
        // getIntents() puts the new-task flags on the first intent, as startActivities() would.
        context.startActivities(stack.getIntents());
    }
}
