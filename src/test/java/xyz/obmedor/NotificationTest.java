/*
 * Drives the timer and reminder notifications end to end under Robolectric. Tasks are written
 * straight into the default Realm, a timer is started through TimerManager, and each notification
 * update comes from building ObmedorService with an intent and running one start command. Clicks
 * and taps are followed as the platform would: the intent a button or content intent sends is read
 * from its shadow and handed to the service again, and any activity that follows is then built to
 * see where it leads. Alarms are checked through the shadow AlarmManager by the intents they
 * carry.
 */
package xyz.obmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.realm.Realm;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;

import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.data.dao.TaskListDao;
import xyz.obmedor.model.Timer;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.views.MainActivity;
import xyz.obmedor.views.TaskActivity;
import xyz.obmedor.views.TimerActivity;

public class NotificationTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TimerManager tm;

    @Before
    public void setUp() {
        tm = TimerManager.getInstance(app);
        // Frames only as the clock moves: the strip's progress animation would never let idle() end.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Returns the created Timer's getTitle(), the value findTaskById and setReminderDate take as
     * an id; the given title becomes the label shown in the notification.
     */
    private String addTask(String title, boolean completed) {
        Realm realm = Realm.getDefaultInstance();
        TaskListDao dao = new TaskListDao(realm);
        String id = dao.addTask(dao.getDefaultListId(), completed, title, "").getTitle();
        realm.close();
        return id;
    }

    private String startTask(String title) {
        String id = addTask(title, false);
        Realm realm = Realm.getDefaultInstance();
        tm.startTimer(new TaskDao(realm).findTaskById(id));
        realm.close();
        return id;
    }

    private void remind(String taskId, Date at) {
        Realm realm = Realm.getDefaultInstance();
        new TaskDao(realm).setReminderDate(taskId, at);
        realm.close();
    }

    private void runService(Intent intent) {
        // create() then one startCommand with flags 0 and start id 1, the same steps the system
        // takes for a first start request.
        Robolectric.buildService(ObmedorService.class, intent).create().startCommand(0, 1);
    }

    private void runService(String action) {
        runService(new Intent(app, ObmedorService.class).setAction(action));
    }

    private Intent started(String action) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Objects.equals lets a null action match a start request with no action, which the
            // boot test needs.
            if (Objects.equals(action, intent.getAction())) return intent;
        }
        throw new AssertionError("service not started with " + action);
    }

    private Notification notification(int id) {
        // Returns null when no notification with that id is posted, which the stop test relies on.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private View views() {
        // Id 12 is the timer notification; apply inflates a new view tree from its RemoteViews on
        // every call, so each read sees the layout posted last.
        return notification(12).contentView.apply(app, null);
    }

    private String text(int viewId) {
        return ((TextView) views().findViewById(viewId)).getText().toString();
    }

    /** Clicks a button of notification 12 and hands the service the intent the click sent. */
    private void click(int button, String action) {
        views().findViewById(button).performClick();
        // A click on an inflated RemoteViews button fires its pending intent, which the shadow
        // records as a started service; that intent is then run through the service.
        runService(started(action));
    }

    /** Taps a notification: its pending intent goes to the service, which opens an activity. */
    private Intent tap(Notification notification) {
        runService(shadowOf(notification.contentIntent).getSavedIntent());
        // Takes the oldest started activity not yet read, expected to be the one the service
        // opened for the tap.
        return shadowOf(app).getNextStartedActivity();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void notificationShowsTaskTitleAndTimeWhileRunningOrPaused() {
        startTask("Write report");
        runService("xyz.obmedor.UPDATE_NOTIFICATION");
        assertEquals("Write report", text(R.id.taskNameTextView));
        // 24:xx or 25:xx: a countdown that began at 25:00 may already have ticked below it when
        // the view is read.
        assertTrue(text(R.id.timerView).matches("2[45]:\\d\\d"));

        tm.pauseTimer();
        runService("xyz.obmedor.UPDATE_NOTIFICATION");
        assertEquals("Write report", text(R.id.taskNameTextView));
        // Once paused the view shows a different count, 03:00 or just below.
        assertTrue(text(R.id.timerView).matches("0[23]:\\d\\d"));
    }

    @Test
    public void buttonsPauseResumeAndStopTimerAndStopHidesStripOfOpenMainScreen() {
        String id = startTask("Write report");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.controllerFragmentLayout).getVisibility());
        runService("xyz.obmedor.UPDATE_NOTIFICATION");
        click(R.id.pauseButton, "xyz.obmedor.PAUSE_TIMER");
        assertEquals(Timer.State.PAUSED, tm.getCurrentState());
        click(R.id.resumeButton, "xyz.obmedor.RESUME_TIMER");
        assertEquals(Timer.State.RUNNING, tm.getCurrentState());

        click(R.id.stopButton, "xyz.obmedor.STOP_TIMER");
        // Runs main-looper work due within the next second, so whatever the stop posted has
        // happened before the state, broadcast and strip are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Timer.State.STOPPED, tm.getCurrentState());
        // The ON_TIMER_STOP broadcast is expected to be the first sent in this test, carrying the
        // stopped task's id.
        Intent stop = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("xyz.obmedor.ON_TIMER_STOP", stop.getAction());
        assertEquals(id, stop.getStringExtra("taskId"));
        assertEquals(View.GONE, main.findViewById(R.id.controllerFragmentLayout).getVisibility());
    }

    @Test
    public void tapOnTimerNotificationOpensTimerScreenThroughMainScreen() {
        startTask("Write report");
        runService("xyz.obmedor.UPDATE_NOTIFICATION");
        Intent main = tap(notification(12));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The tap goes through MainActivity flagged isAlarmStart; building it with that intent
        // must open TimerActivity in turn.
        assertTrue(main.getBooleanExtra("isAlarmStart", false));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(TimerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stoppedTimerShowsQuickAddOnlyWhenItIsOn() {
        startTask("Write report");
        runService("xyz.obmedor.UPDATE_NOTIFICATION");
        runService("xyz.obmedor.STOP_TIMER");
        // With quick add off, stopping the timer cancels notification 12 outright.
        assertNull(notification(12));

        tm.setShowFastAddTaskInStatusBar(true);
        runService("xyz.obmedor.UPDATE_NOTIFICATION");
        // With quick add on, the same id 12 now carries the quick-add layout instead of the
        // timer's.
        assertEquals(R.layout.statusbar_addnewtask, notification(12).contentView.getLayoutId());
        Intent main = tap(notification(12));
        assertTrue(main.getBooleanExtra("isAddTask", false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(activity.findViewById(R.id.newTaskEditText).hasFocus());
    }

    @Test
    public void reminderAlarmIsSetAtNextReminderOfAnOpenTaskElseIn20Minutes() {
        tm.scheduleRemaindNotification();
        // With no reminders stored, the alarm falls back to 20 minutes ahead; 5000 ms of slack
        // covers the time between the call and the check.
        assertEquals(System.currentTimeMillis() + 20 * 60000, alarms().peekNextScheduledAlarm().triggerAtTime, 5000);

        Date open = new Date(System.currentTimeMillis() + 3600000);
        remind(addTask("Open", false), open);
        // The completed task's reminder is earlier, yet only the open task's reminder may count.
        remind(addTask("Done", true), new Date(System.currentTimeMillis() + 1800000));
        tm.scheduleRemaindNotification();
        // Still one alarm after two calls, so the second schedule replaces the first.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(open.getTime(), alarm.triggerAtTime);
        assertEquals("xyz.obmedor.START_REMAINDER", intentOf(alarm).getAction());
        // The same time rides along as the timeToRemaind extra, the extra the receiver is handed
        // in the reminder test.
        assertEquals(open.getTime(), intentOf(alarm).getLongExtra("timeToRemaind", 0));
    }

    @Test
    public void dueReminderPostsNotificationWhoseTapOpensTheTask() {
        String id = addTask("Call Bob", false);
        Date at = new Date(System.currentTimeMillis() + 60000);
        remind(id, at);
        // Delivers the alarm's broadcast by hand; the receiver answers by starting the service
        // with UPDATE_REMAINDER_NOTIFICATION.
        new ObmedorBroadcastReceiver().onReceive(app,
                new Intent("xyz.obmedor.START_REMAINDER").putExtra("timeToRemaind", at.getTime()));
        runService(started("xyz.obmedor.UPDATE_REMAINDER_NOTIFICATION"));

        Notification reminder = notification(501);
        assertEquals("Reminder", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Call Bob", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent main = tap(reminder);
        // Like the timer tap, the reminder tap passes through MainActivity, here flagged
        // isOpenTask, which then opens TaskActivity for the task's id.
        assertTrue(main.getBooleanExtra("isOpenTask", false));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent task = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(id, task.getStringExtra("taskId"));
    }

    @Test
    public void bootStartsServiceAndSetsAlarmAndReminderAgain() {
        startTask("Write report");
        // Clears alarms startTask may have set, so every alarm counted below comes from the boot
        // broadcast.
        ShadowAlarmManager.reset();
        new ObmedorBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ObmedorService.class.getName(), started(null).getComponent().getClassName());
        Set<String> actions = new HashSet<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) actions.add(intentOf(alarm).getAction());
        // Compared as a set of actions: exactly these two must be scheduled, whatever their order.
        assertEquals(new HashSet<>(Arrays.asList("xyz.obmedor.START_ALARM", "xyz.obmedor.START_REMAINDER")), actions);
    }
}
