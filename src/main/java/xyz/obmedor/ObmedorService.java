/*
 * Keeps one ongoing status-bar notification in step with the TimerManager singleton and handles
 * the actions sent to it. onStartCommand fetches TimerManager lazily, does first-start work once,
 * then dispatches on the intent action; most branches end in updateNotification.
 * updateNotification builds either a timer view with buttons or, when stopped, an optional
 * add-task view. It posts that view under one fixed id and starts a one-second CountDownTimer that
 * keeps redrawing until the timer stops. Every button and content tap is a PendingIntent aimed
 * back at this service, so a tap re-enters onStartCommand. Reminder requests become one
 * notification per task read from Realm.
 */
package xyz.obmedor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import io.realm.Realm;

import java.util.Date;
import java.util.Iterator;

import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.model.Timer;
import xyz.obmedor.util.AppUtils;
import xyz.obmedor.views.MainActivity;

public class ObmedorService extends Service {

    /**
     * This is incremented before each post, so the first reminder uses 501. Each reminder gets its
     * own id and stays beside the others instead of replacing them.
     */
    private int reminderNotificationId = 500;
    private TimerManager timerManager;
    /**
     * Its only use in this class is to mark that onStartCommand's first-start block has run.
     */
    private ObmedorBroadcastReceiver broadcastReceiver;
    /**
     * Keeps updateNotification from calling start again on every refresh. It is set when the
     * countdown starts and cleared when the STOPPED state is seen.
     */
    private boolean countdownRunning = false;
    /**
     * Runs for 999999999 ms, about 11.6 days, ticking every second. Each tick redraws the
     * notification and cancels the timer once TimerManager reports STOPPED.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(999999999L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            updateNotification();
            if (timerManager.getCurrentState() == Timer.State.STOPPED)
                this.cancel();
        }

        @Override
        public void onFinish() {
        }
    };

    private RemoteViews createNotificationViews(TimerManager tm) {
        RemoteViews view;
        // RUNNING gets the work layout with a pause button; any other state reaching here gets the
        // break layout with a resume button. Each layout has a countdown variant used when the
        // timer is not counting forward.
        if (tm.getCurrentState() == Timer.State.RUNNING) {
            int workLayoutId = !tm.isCountingForward() ? R.layout.statusbar_work_countdown : R.layout.statusbar_work;
            view = new RemoteViews(getPackageName(), workLayoutId);
            addPauseButton(view);
        } else {
            int breakLayoutId = !tm.isCountingForward() ? R.layout.statusbar_break_countdown : R.layout.statusbar_break;
            view = new RemoteViews(getPackageName(), breakLayoutId);
            addResumeButton(view);
        }
        addStopButton(view);
        view.setTextViewText(R.id.taskNameTextView, tm.getCurrentActionTitle());
        view.setImageViewResource(R.id.iconImageView, R.mipmap.ic_launcher);

        // Only countdown layouts set the progress bar, which runs on a scale of 0 to 100.
        if (!timerManager.isCountingForward()) {
            view.setInt(R.id.progressBar, "setMax", 100);
            view.setInt(R.id.progressBar, "setProgress", (int) timerManager.getProgress());
        }
        setTimerText(view, tm);
        return view;
    }

    private void updateNotification() {
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The state check and the values drawn both happen under the shared TimerManager's lock.
        synchronized (timerManager) {
            if (timerManager.getCurrentState() == Timer.State.STOPPED) {
                countdownRunning = false;
                countDownTimer.cancel();
                // With fast-add off, a stopped timer leaves no notification. Id 12 is cancelled
                // and the method returns before the countdown check.
                if (!timerManager.isShowFastAddTaskInStatusBar()) {
                    notificationManager.cancel(12);
                    return;
                }
                RemoteViews view = createAddTaskViews();
                Intent notificationIntent = new Intent(getApplicationContext(), ObmedorService.class);
                notificationIntent.setAction("xyz.obmedor.ADD_TASK");

                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 666, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContent(view)
                        .setOngoing(true)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setContentTitle("ObmeDor")
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_statusbar)
                        .setOnlyAlertOnce(true)
                        .setCategory(Notification.CATEGORY_SERVICE);
                notification = builder.build();
            } else {
                RemoteViews view = createNotificationViews(timerManager);
                Intent notificationIntent = new Intent(getApplicationContext(), ObmedorService.class);
                notificationIntent.setAction("xyz.obmedor.OPEN_TIMER");
                // A tap comes back as OPEN_TIMER. Each PendingIntent here has its own action and
                // request code, and FLAG_UPDATE_CURRENT refreshes an existing one instead of
                // creating another.
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 444, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext())
                        .setTicker(timerManager.getCurrentActionTitle())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContent(view)
                        .setOngoing(true)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setContentTitle("ObmeDor")
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_statusbar)
                        .setOnlyAlertOnce(true)
                        .setCategory(Notification.CATEGORY_PROGRESS);

                notification = builder.build();
            }
        }
        // Both branches post under id 12, the id cancelled above, so each update replaces the
        // single ongoing notification.
        notificationManager.notify(12, notification);

        // The countdown starts only while none is running, so repeated updates never restart it.
        if (timerManager.getCurrentState() != Timer.State.STOPPED
                && !countdownRunning) {
            countDownTimer.start();
            countdownRunning = true;
        }
    }

    /**
     * Lets other components, such as the broadcast receiver, trigger a redraw by starting this
     * service.
     */
    public static void requestNotificationUpdate(Context context) {
        AppUtils.startServiceWithAction(context, "xyz.obmedor.UPDATE_NOTIFICATION");
    }

    /**
     * NEW_TASK together with CLEAR_TASK replaces whatever the app's task held. The extras mark
     * this as an open-task request carrying taskId.
     */
    private void openTaskActivity(Context context, String taskId) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("isAlarmStart", false);
        notificationIntent.putExtra("isAddTask", false);
        notificationIntent.putExtra("isOpenTask", true);
        notificationIntent.putExtra("taskId", taskId);
        TaskStackBuilder.create(context).addNextIntentWithParentStack(notificationIntent).startActivities();
    }

    /**
     * The stop, pause and resume buttons each send their own action back to this service under a
     * distinct request code.
     */
    private void addStopButton(RemoteViews view) {
        view.setImageViewResource(R.id.stopButton, R.drawable.ic_stop_white_48dp);
        Intent stopIntent = new Intent(getApplicationContext(), ObmedorService.class);
        stopIntent.setAction("xyz.obmedor.STOP_TIMER");
        PendingIntent pendingStopIntent = PendingIntent.getService(getApplicationContext(), 111, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.stopButton, pendingStopIntent);
    }

    private void setTimerText(RemoteViews view, TimerManager tm) {
        view.setTextViewText(R.id.timerView, timerManager.formatTimeLeft());
    }

    /**
     * The action ends with the task id, so reminders for different tasks don't match and overwrite
     * one another's PendingIntent despite sharing request code 777. onStartCommand recognizes them
     * by the OPEN_TASK. prefix. Sound, green light flashing 300 ms on and 300 ms off, and the
     * alarm's vibration pattern are added only when playSound is set.
     */
    private void showReminderNotification(String taskId, String text, boolean playSound) {
        reminderNotificationId++;
        Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/raw/deadline_sound");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(getApplicationContext(), ObmedorService.class);
        notificationIntent.setAction("xyz.obmedor.OPEN_TASK." + taskId);
        notificationIntent.putExtra("taskId", taskId);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 777, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String appName = getResources().getString(R.string.Reminder);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext())
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_remainder_notification)
                .setAutoCancel(true)
                .setContentTitle(appName)
                .setContentText(text)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_REMINDER);


        if (playSound)
            builder.setSound(alarmSound)
                    .setLights(Color.GREEN, 300, 300)
                    .setVibrate(new long[]{0, 400, 300, 400});

        Notification notification = builder.build();
        notificationManager.notify(reminderNotificationId, notification);
    }

    /**
     * Opens the default Realm just for this query and closes it after the loop. Each task
     * findDueTasks returns for the date gets its own reminder, with sound.
     */
    private void showReminders(Date date) {
        Realm realm = Realm.getDefaultInstance();
        TaskDao taskDao = new TaskDao(realm);
        for (Iterator iterator = taskDao.findDueTasks(date).iterator(); iterator.hasNext(); ) {
            Timer task = (Timer) iterator.next();
            showReminderNotification(task.getTitle(),
                    task.getLabel(), true);
        }
        realm.close();
    }

    private RemoteViews createAddTaskViews() {
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.statusbar_addnewtask);
        view.setImageViewResource(R.id.iconImageView, R.mipmap.ic_launcher);
        return view;
    }

    /**
     * Builds the same intent the broadcast receiver uses when an alarm fires, so OPEN_TIMER lands
     * on that screen.
     */
    private void openAlarmActivity(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("isAlarmStart", true);
        TaskStackBuilder.create(context).addNextIntentWithParentStack(notificationIntent).startActivities();
    }

    private void addPauseButton(RemoteViews view) {
        view.setImageViewResource(R.id.pauseButton, R.drawable.ic_pause_white_48dp);
        Intent pauseIntent = new Intent(getApplicationContext(), ObmedorService.class);
        pauseIntent.setAction("xyz.obmedor.PAUSE_TIMER");
        PendingIntent pendingPauseIntent = PendingIntent.getService(getApplicationContext(), 222, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.pauseButton, pendingPauseIntent);
    }

    private void openAddTaskActivity(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("isAlarmStart", false);
        notificationIntent.putExtra("isAddTask", true);
        TaskStackBuilder.create(context).addNextIntentWithParentStack(notificationIntent).startActivities();
    }

    private void addResumeButton(RemoteViews view) {
        view.setImageViewResource(R.id.resumeButton, R.drawable.ic_play_arrow_white_48dp);
        Intent resumeIntent = new Intent(getApplicationContext(), ObmedorService.class);
        resumeIntent.setAction("xyz.obmedor.RESUME_TIMER");
        PendingIntent pendingResumeIntent = PendingIntent.getService(getApplicationContext(), 333, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.resumeButton, pendingResumeIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timerManager == null)
            timerManager = TimerManager.getInstance(getApplicationContext());

        // Runs once per service instance, before the null checks below. Even a restart with no
        // intent therefore puts the notification back and re-arms the reminder.
        if (broadcastReceiver == null) {
            broadcastReceiver = new ObmedorBroadcastReceiver();
            updateNotification();
            timerManager.scheduleRemaindNotification();
        }
        // START_STICKY lets the system restart the service after it is killed, and such a restart
        // can deliver a null intent.
        if (intent == null)
            return Service.START_STICKY;

        String action = intent.getAction();
        if (action == null)
            return Service.START_STICKY;

        if (action.equals("xyz.obmedor.UPDATE_NOTIFICATION")) {
            updateNotification();
        } else if (action.equals("xyz.obmedor.STOP_TIMER")) {
            // The id is read before stopTimer, so ON_TIMER_STOP carries the id of the task that
            // was being timed.
            String taskId = timerManager.getCurrentActionId();
            timerManager.stopTimer();
            updateNotification();
            Intent stopBroadcast = new Intent("xyz.obmedor.ON_TIMER_STOP");
            stopBroadcast.putExtra("taskId", taskId);
            sendBroadcast(stopBroadcast);
        } else if (action.equals("xyz.obmedor.RESUME_TIMER")) {
            // Each button action changes TimerManager first and only then redraws, so the
            // notification shows the new state.
            timerManager.fixStartDate();
            updateNotification();
        } else if (action.equals("xyz.obmedor.PAUSE_TIMER")) {
            timerManager.pauseTimer();
            updateNotification();
        } else if (action.equals("xyz.obmedor.OPEN_TIMER")) {
            updateNotification();
            openAlarmActivity(getApplicationContext());
        } else if (action.equals("xyz.obmedor.ADD_TASK")) {
            updateNotification();
            openAddTaskActivity(getApplicationContext());
        } else if (action.startsWith("xyz.obmedor.OPEN_TASK.")) {
            updateNotification();
            openTaskActivity(getApplicationContext(), intent.getStringExtra("taskId"));
        } else if (action.equals("xyz.obmedor.UPDATE_REMAINDER_NOTIFICATION")) {
            // A missing extra reads as 0, which becomes the epoch date passed to the query.
            long timeToRemaind = intent.getLongExtra("timeToRemaind", 0);
            Date timeToRemaindDate = new Date(timeToRemaind);
            showReminders(timeToRemaindDate);
        }

        return Service.START_STICKY;
    }
}
