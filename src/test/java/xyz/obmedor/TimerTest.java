/*
 * Runs the timer through its screens under Robolectric and checks what each screen shows and
 * stores. It covers the run button on a list row, the controller strip on the main screen, the
 * timer screen and the results it returns, automatic state changes, and the alarm set for a
 * countdown's end. Tasks and their time events are written into the default Realm through the
 * DAOs, and refreshAll is called on the manager before anything reads the state. Frames stay
 * paused unless a test needs an animation to finish, so clock time moves only through idle, which
 * steps the main looper a tenth of a second at a time.
 */
package xyz.obmedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.Realm;
import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.data.dao.TaskListDao;
import xyz.obmedor.model.TimeEvent;
import xyz.obmedor.model.Timer;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.views.MainActivity;
import xyz.obmedor.views.TaskActivity;
import xyz.obmedor.views.TimerActivity;
import xyz.obmedor.views.TimerFragment;

public class TimerTest extends AppTest {
    /**
     * One minute in milliseconds; event ages and expected durations below are given in it.
     */
    static final int MIN = 60000;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test measures its event dates back from
     * one fixed instant; checks against live time allow a second, or a regex range, for the drift.
     */
    final long now = System.currentTimeMillis();

    @Before
    public void pauseFrames() {
        // unpaused, each frame moves the clock on and the strip's ticking animations never let the looper idle
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void runButtonStartsTaskAndStripTicks() throws Exception {
        // A 10000 ms session keeps the countdown short enough to watch it move by whole seconds
        // within the test.
        tm().setWorkSessionDuration(10000);
        MainActivity main = startFromList("Write");
        // The start event records the session length set above as its run duration.
        assertEquals(10000, latest(tm().getCurrentActionId()).getRunDuration());
        assertStarted(TimerActivity.class);
        View strip = strip(main);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("Write", text(strip, R.id.taskNameTextView));
        assertEquals("00:09", text(strip, R.id.timerView));
        // Real time and looper time both move on by two seconds, so the countdown has dropped from
        // 00:09 to 00:07 or 00:08, depending on where the second boundary falls.
        Thread.sleep(2000);
        idle(2000);
        assertTrue(text(strip, R.id.timerView).matches("00:0[78]"));
        assertTrue(((ProgressBar) strip.findViewById(R.id.progressBar)).getProgress() > 100);
    }

    @Test
    public void stripTogglePausesAndResumes() {
        View strip = strip(startFromList("Write"));
        // One tap pauses: the manager's state, the newest event's type and the strip's colour all
        // change.
        strip.findViewById(R.id.toggleButton).performClick();
        assertEquals(Timer.State.PAUSED, tm().getCurrentState());
        assertEquals("pause", latest(tm().getCurrentActionId()).getType());
        assertEquals(app.getColor(R.color.break_color), color(strip));
        strip.findViewById(R.id.toggleButton).performClick();
        assertEquals(Timer.State.RUNNING, tm().getCurrentState());
    }

    @Test
    public void stripStopStopsAndHidesStrip() {
        MainActivity main = startFromList("Write");
        String id = tm().getCurrentActionId();
        // frames move the clock on here, so the strip's slide-down runs to its end
        ShadowChoreographer.setPaused(false);
        main.findViewById(R.id.stopButton).performClick();
        // One second of unpaused frames lets the slide-down end before the strip is checked for
        // GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("stop", latest(id).getType());
        assertEquals(View.GONE, strip(main).getVisibility());
    }

    @Test
    public void stripTapOpensTimerScreen() {
        View strip = strip(startFromList("Write"));
        // Running the task already started a TimerActivity, so that record is cleared and the
        // activity checked below can only come from the tap.
        shadowOf(app).clearNextStartedActivities();
        strip.findViewById(R.id.backgroundView).performClick();
        assertStarted(TimerActivity.class);
    }

    @Test
    public void startingAnotherTaskStopsTheCurrentOne() {
        // The second task is made before the main screen, so its row is in the list when the first
        // task runs.
        String second = task("Second");
        MainActivity main = startFromList("First");
        String first = tm().getCurrentActionId();
        // Running another row writes a stop event for the first task and makes the second task the
        // current one, whose name the strip then shows.
        row(main, "Second").findViewById(R.id.runButton).performClick();
        idle(1000);
        assertEquals("stop", latest(first).getType());
        assertEquals(second, tm().getCurrentActionId());
        assertEquals("Second", text(strip(main), R.id.taskNameTextView));
    }

    @Test
    public void timerScreenShowsTaskOpensItAndStopClosesIt() {
        TimerActivity timer = timerScreen("Write").get();
        View screen = timer.getWindow().getDecorView();
        // The session here is 25 minutes, as the alarm test shows, so the screen reads about
        // 25:00; the pattern accepts 24:00 to 25:59 for the time that has passed.
        assertTrue(text(screen, R.id.stopwatch_time_text).matches("2[45]:[0-5]\\d"));
        assertEquals("Write", text(screen, R.id.taskNameTextView));
        screen.findViewById(R.id.taskNameTextView).performClick();
        // Tapping the name opens TaskActivity with the running task's id in its taskId extra.
        assertEquals(tm().getCurrentActionId(), assertStarted(TaskActivity.class).getStringExtra("taskId"));
        // Stop sets the state to STOPPED and finishes the screen with RESULT_FIRST_USER, the code
        // the main screen receives after a stop.
        screen.findViewById(R.id.fab_stop).performClick();
        assertEquals(Timer.State.STOPPED, tm().getCurrentState());
        assertTrue(timer.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(timer).getResultCode());
    }

    @Test
    public void stopOnTimerScreenGivesRowItsRunButtonBack() {
        // Running from the row also starts the timer screen for a result, which the helper then
        // plays out.
        task("Write");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        row(main.get(), "Write").findViewById(R.id.runButton).performClick();
        idle();
        stopOnTimerScreenThenRun(main, tm().getCurrentActionId());
    }

    @Test
    public void stopOnTimerScreenOpenedByAlarmGivesRowItsRunButtonBack() {
        String id = task("Write");
        // The timer is started through the manager, not from the row, so the timer screen is
        // opened by the main screen's alarm start.
        tm().startTimer(new TaskDao(Realm.getDefaultInstance()).findTaskById(id));
        // the alarm and the notification open the main screen so, and it opens the timer screen
        Intent alarmStart = new Intent(app, MainActivity.class).putExtra("isAlarmStart", true);
        stopOnTimerScreenThenRun(Robolectric.buildActivity(MainActivity.class, alarmStart).setup(), id);
    }

    /** The main screen is paused under the timer screen, as on a device, so only the result reaches it. */
    private void stopOnTimerScreenThenRun(ActivityController<MainActivity> main, String id) {
        // While its task runs, a row has no run button.
        assertNull(row(main.get(), "Write").findViewById(R.id.runButton));
        main.pause();
        // The timer screen is built from the very intent the main screen started for a result, so
        // it gets the same extras.
        Intent opened = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, opened).setup().get();
        timer.findViewById(R.id.fab_stop).performClick();
        // The timer's result code and intent are handed back under the original request, so the
        // main screen can match them to it.
        shadowOf(main.get()).receiveResult(opened, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        main.resume();
        // Once the result is in, the row has its run button again, and pressing it restarts the
        // same task as RUNNING.
        row(main.get(), "Write").findViewById(R.id.runButton).performClick();
        idle();
        assertEquals(id, tm().getCurrentActionId());
        assertEquals(Timer.State.RUNNING, tm().getCurrentState());
    }

    @Test
    public void timerViewMadeAgainTakesTheColor() {
        FragmentManager fragments = timerScreen("Write").get().getFragmentManager();
        // The pause comes before the fragment exists, and the view is made again by detach and
        // attach, so the break colour must come from the timer state when the view is built.
        tm().pauseTimer();
        TimerFragment fragment = new TimerFragment();
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        View screen = fragment.getView().findViewById(R.id.mainLayout);
        assertEquals(app.getColor(R.color.break_color), ((ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void backAndHomeReturnOkWithTask() {
        TimerActivity timer = timerScreen("Write").get();
        String id = tm().getCurrentActionId();
        // Back finishes with RESULT_OK and a result intent that holds a result extra and the
        // running task's id.
        timer.onBackPressed();
        assertResult(timer, id);
        // A second TimerActivity, built while the same timer runs, checks that the action bar's
        // home item gives the same result.
        timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        timer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertResult(timer, id);
    }

    @Test
    public void timerScreenClosesOnStopBroadcastOrStoppedTimerOnResume() {
        TimerActivity timer = timerScreen("Write").get();
        // The stop broadcast on its own finishes an open timer screen.
        app.sendBroadcast(new Intent("xyz.obmedor.ON_TIMER_STOP"));
        idle();
        assertTrue(timer.isFinishing());
        // This screen is paused when the timer stops, so it finishes on resume, with the same code
        // as the stop button gives.
        ActivityController<TimerActivity> other = timerScreen("Read").pause();
        tm().stopTimer();
        assertTrue(other.resume().get().isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(other.get()).getResultCode());
    }

    @Test
    public void autoChangeTurnsToBreakAndBack() {
        String id = task("Write");
        // event() passes 25 minutes of work and 5 of break. A start 26 minutes old is 1 minute
        // into the break, so with auto change on the state is PAUSED and the strip shows 5 − 1 =
        // 4:00 left, or 3:59 once a second passes.
        event(id, "start", 26 * MIN, true);
        View strip = strip(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(Timer.State.PAUSED, tm().getCurrentState());
        assertTrue(text(strip, R.id.timerView).matches("0(4:00|3:59)"));
        assertEquals(app.getColor(R.color.break_color), color(strip));
        // A pause 6 minutes old has outlasted the 5-minute break by a minute, so work resumes as
        // RUNNING with 25 − 1 = 24 minutes showing, within a second.
        event(id, "pause", 6 * MIN, true);
        assertEquals(Timer.State.RUNNING, tm().getCurrentState());
        assertEquals(24 * MIN, tm().getDisplayTime(), 1000);
    }

    @Test
    public void autoChangeOffKeepsState() {
        tm().setAutoChangeTimerState(false);
        // The event's last flag takes the manager's setting, which is now false.
        event(task("Write"), "start", 26 * MIN, tm().isAutoChangeTimer());
        assertEquals(Timer.State.RUNNING, tm().getCurrentState());
        // Without auto change, the start 26 minutes old stays RUNNING and the display goes past
        // zero: 25 − 26 = −1 minute.
        assertEquals(-MIN, tm().getDisplayTime(), 1000);
    }

    @Test
    public void listRowShowsTimeSpentWithoutPauses() throws Exception {
        String id = task("Write");
        // Work runs from 10 to 6 minutes ago (4 minutes) and then from 3 minutes ago (3 more), so
        // the row shows 7 minutes; the 3 paused minutes are left out.
        event(id, "start", 10 * MIN, true);
        event(id, "pause", 6 * MIN, true);
        event(id, "start", 3 * MIN, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView spent = row(main, "Write").findViewById(R.id.completedTimeTextView);
        String before = spent.getText().toString();
        assertTrue(before.matches("7:0\\d"));
        // The last event is a start, so the count is live: after just over a second of real and
        // looper time the text must have changed.
        Thread.sleep(1100);
        idle(1000);
        assertNotEquals(before, spent.getText().toString());
    }

    @Test
    public void countdownSetsAlarmForItsEndAndStopCancelsIt() {
        String id = task("Write");
        Timer task = new TaskDao(Realm.getDefaultInstance()).findTaskById(id);
        // Starting a countdown schedules an RTC_WAKEUP alarm for its end, 25 minutes ahead.
        tm().startTimer(task);
        assertAlarmIn(25 * MIN);
        tm().pauseTimer();
        assertAlarmIn(3 * MIN);
        tm().stopTimer();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // With count-forward work on, starting the same task schedules no alarm.
        tm().setCountForwardWorkDuration(true);
        tm().startTimer(task);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmVibratesPlaysOpensTimerAndSetsNextOnce() {
        // The start is 10 seconds past the 25-minute work period, so the next alarm is set for the
        // end of the break: 5 minutes less those 10 seconds.
        event(task("Write"), "start", 25 * MIN + 10000, true);
        // With the session inactive, the alarm also opens the main screen with isAlarmStart; at
        // the last receive, with the session active, nothing is opened.
        tm().setSessionActive(false);
        // Robolectric's player needs media info registered for this resource before it can use it
        // as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://xyz.obmedor/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each new player is collected, so the list size counts the sounds the receiver started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent alarm = new Intent("xyz.obmedor.START_ALARM").putExtra("timeToAlarm", 1234L);
        // The receiver is called directly, with a fixed timeToAlarm.
        new ObmedorBroadcastReceiver().onReceive(app, alarm);
        assertArrayEquals(new long[]{0, 400, 300, 400}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals(R.raw.alarm, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(assertStarted(MainActivity.class).getBooleanExtra("isAlarmStart", false));
        assertAlarmIn(5 * MIN - 10000);
        // The same timeToAlarm a second time starts no new player.
        new ObmedorBroadcastReceiver().onReceive(app, alarm);
        assertEquals(1, players.size());
        tm().setSessionActive(true);
        // A new timeToAlarm plays a second sound, but with the session active no activity is
        // started.
        new ObmedorBroadcastReceiver().onReceive(app, alarm.putExtra("timeToAlarm", 5678L));
        assertEquals(2, players.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private TimerManager tm() {
        return TimerManager.getInstance(app);
    }

    private String task(String title) {
        // The result is thrown away; the call only makes sure getInstance has run before the task
        // is written.
        tm();
        TaskListDao dao = new TaskListDao(Realm.getDefaultInstance());
        return dao.addTask(dao.getDefaultListId(), false, title, "").getTitle();
    }

    private void event(String id, String type, long ago, boolean active) {
        // Dates the event ago milliseconds before the test's fixed now, with the 25-minute work
        // and 5-minute break the auto-change tests count on, then calls refreshAll so the manager
        // sees it before any check.
        new TaskDao(Realm.getDefaultInstance()).addReminder(id, type, new Date(now - ago), false, 25 * MIN, false, 5 * MIN, active);
        tm().refreshAll();
    }

    private TimeEvent latest(String id) {
        return new TaskDao(Realm.getDefaultInstance()).getReminder(id);
    }

    private MainActivity startFromList(String title) {
        task(title);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, title).findViewById(R.id.runButton).performClick();
        // One tenth of a second of looper time lets the work posted by the click run.
        idle();
        return main;
    }

    private ActivityController<TimerActivity> timerScreen(String title) {
        tm().startTimer(new TaskDao(Realm.getDefaultInstance()).findTaskById(task(title)));
        return Robolectric.buildActivity(TimerActivity.class).setup();
    }

    private View row(Activity main, String title) {
        ViewGroup list = main.findViewById(R.id.taskListView);
        // With frames paused no layout pass runs, and the list binds its rows when measured.
        list.measure(0, 0);
        // Rows without a name view are skipped, and if no row matches the title the test fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.taskNameTextView);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static View strip(Activity main) {
        return main.findViewById(R.id.controllerFragmentLayout);
    }

    private static int color(View strip) {
        return ((ColorDrawable) strip.findViewById(R.id.backgroundView).getBackground()).getColor();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        idle(100);
    }

    /** Frames come once per idleFor, so time moves in steps of a tenth of a second. */
    private static void idle(long millis) {
        // Runs in steps of 100 ms rounded up: idle(250) steps at t = 0, 100 and 200, so 300 ms
        // pass; any value up to 100 gives one step.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Intent assertStarted(Class<?> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Only the next started activity is taken, so earlier starts must be taken or cleared
        // first.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void assertAlarmIn(long millis) {
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.type);
        assertEquals(System.currentTimeMillis() + millis, next.triggerAtTime, 1000);
        // The alarm's saved intent must carry its own trigger time as the timeToAlarm extra.
        assertEquals(next.triggerAtTime, shadowOf(next.operation).getSavedIntent().getLongExtra("timeToAlarm", 0));
    }

    private static void assertResult(Activity timer, String id) {
        assertTrue(timer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());
        assertTrue(shadowOf(timer).getResultIntent().hasExtra("result"));
        assertEquals(id, shadowOf(timer).getResultIntent().getStringExtra("taskId"));
    }
}
