// Stand-in for the support library's NotificationCompat (android.support.v4.b.ak); d is its Builder,
// over the platform Notification.Builder and, from API 26, one notification channel.
package android.support.v4.b;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

public class ak {

    public static class d {
        private static final String CHANNEL = "obmedor";
        private final Notification.Builder b;

        public d(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                if (manager.getNotificationChannel(CHANNEL) == null) {
                    CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT));
                }
                b = new Notification.Builder(context, CHANNEL);
            } else {
                b = new Notification.Builder(context);
            }
        }

        public Notification a() {
            return b.build();
        }

        public d a(int icon) {
            b.setSmallIcon(icon);
            return this;
        }

        public d a(CharSequence title) {
            b.setContentTitle(title);
            return this;
        }

        public d b(CharSequence text) {
            b.setContentText(text);
            return this;
        }

        public d c(CharSequence ticker) {
            b.setTicker(ticker);
            return this;
        }

        public d a(PendingIntent intent) {
            b.setContentIntent(intent);
            return this;
        }

        public d a(RemoteViews views) {
            b.setContent(views);
            return this;
        }

        public d a(boolean ongoing) {
            b.setOngoing(ongoing);
            return this;
        }

        public d b(boolean onlyAlertOnce) {
            b.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public d c(boolean autoCancel) {
            b.setAutoCancel(autoCancel);
            return this;
        }

        public d b(int priority) {
            b.setPriority(priority);
            return this;
        }

        public d c(int visibility) {
            b.setVisibility(visibility);
            return this;
        }

        public d a(String category) {
            b.setCategory(category);
            return this;
        }

        public d a(Uri sound) {
            b.setSound(sound);
            return this;
        }

        public d a(int argb, int onMs, int offMs) {
            b.setLights(argb, onMs, offMs);
            return this;
        }

        public d a(long[] pattern) {
            b.setVibrate(pattern);
            return this;
        }
    }
}
