/*
 * Checks what survives a restart of the app's process and how an old store file is migrated.
 * newProcess clears Realm's private static state and TimerManager's fields by reflection, so the
 * next Realm.getDefaultInstance and TimerManager.getInstance must rebuild from the files and
 * shared preferences left on disk. One test writes tasks, subtasks, a reminder and a running
 * timer, restarts and reads them back; the other writes a version-17 file as JSON, opens the main
 * screen over it, checks rows, events and converted preferences, then that a second start does not
 * migrate again.
 */
package xyz.obmedor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.data.dao.TaskListDao;
import xyz.obmedor.model.Project;
import xyz.obmedor.model.TimeEvent;
import xyz.obmedor.model.Timer;
import xyz.obmedor.model.TimerTag;
import xyz.obmedor.storage.RealmMigrator;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.views.MainActivity;

public class StoreTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tasksAndRunningTimerComeBackInNewProcess() throws Exception {
        TimerManager timers = TimerManager.getInstance(app);
        Realm realm = Realm.getDefaultInstance();
        TaskListDao lists = new TaskListDao(realm);
        TaskDao tasks = new TaskDao(realm);
        String listId = lists.getDefaultListId();
        // addTask returns the Timer whose getTitle() is the id the DAOs take; the label holds the
        // visible text.
        String a = lists.addTask(listId, false, "A", "").getTitle();
        String b = lists.addTask(listId, false, "B", "").getTitle();
        String c = lists.addTask(listId, false, "C", "").getTitle();
        lists.moveTask(listId, 0, 1);
        // Taking A off the list completes it: it later appears in findCompletedTasks, keeping the
        // updatedAt read here.
        lists.removeTaskFromList(listId, a);
        Date completedAt = tasks.findTaskById(a).getUpdatedAt();
        // setTaskTitle changes the label, the visible text, not the id b.
        tasks.setTaskTitle(b, "Bee");
        tasks.setTaskNotes(b, "notes");
        Date remindAt = new Date(System.currentTimeMillis() + 3600000);
        tasks.setReminderDate(b, remindAt);
        String one = tasks.addSubtask(b, "one");
        tasks.addSubtask(b, "two");
        // Moves the second subtask to the front, so 'two' comes before 'one'.
        tasks.moveSubtask(b, 1, 0);
        tasks.setSubtaskCompleted(one, true);
        Date start = timers.startTimer(tasks.findTaskById(c));
        realm.close();

        newProcess();
        timers = TimerManager.getInstance(app);
        // A fresh TimerManager restores the running timer, its label and its exact start date from
        // storage.
        assertEquals(Timer.State.RUNNING, timers.getCurrentState());
        assertEquals("C", timers.getCurrentActionTitle());
        assertEquals(start, timers.getCurrentStartDate());

        realm = Realm.getDefaultInstance();
        lists = new TaskListDao(realm);
        tasks = new TaskDao(realm);
        assertEquals(listId, lists.getDefaultListId());
        // Reopening must not add a second default list.
        assertEquals(1, realm.where(Project.class).findAll().size());
        assertEquals(asList("Bee", "C"), labels(lists.findList(listId).getTimers()));
        List<Timer> completed = lists.findCompletedTasks(listId);
        assertEquals(asList("A"), labels(completed));
        assertEquals(completedAt, completed.get(0).getUpdatedAt());

        Timer bee = tasks.findTaskById(b);
        assertFalse(bee.isRunning());
        assertEquals("notes", bee.getDescription());
        // The reminder date is read back through getPausedAt.
        assertEquals(remindAt, bee.getPausedAt());
        List<String> checklist = new ArrayList<>();
        for (TimerTag tag : bee.getTags()) {
            checklist.add(tag.getLabel() + (tag.isActive() ? "+" : "-"));
            assertSame(bee, tag.getTimer());
        }
        assertEquals(asList("two-", "one+"), checklist);

        // getReminder for the running task yields its 'start' event at the start date.
        TimeEvent event = tasks.getReminder(c);
        assertEquals("start", event.getType());
        assertEquals(start, event.getDateTime());
        assertSame(tasks.findTaskById(c), event.getTimer());
        realm.close();
    }

    @Test
    public void version17FileIsMigratedOnceOntoTheMainScreen() throws Exception {
        File file = new File(app.getFilesDir(), "default.realm");
        // Written with single quotes for readability; replace turns them into double quotes before
        // saving. Project p1 lists only t1 among its timers; t2 is a running task with a start and
        // a stop event.
        Files.write(file.toPath(), ("{'version': 17, 'schema': {}, 'rows': ["
                + "{'class': 'xyz.obmedor.model.Project', 'key': 0, 'fields': {'code': 'p1', 'title': 'Default list', 'timers': [1]}},"
                + "{'class': 'xyz.obmedor.model.Timer', 'key': 1, 'fields': {'title': 't1', 'label': 'Open', 'running': false,"
                + " 'startedAt': 1500000000000, 'stoppedAt': 1500000000000, 'project': 0, 'events': []}},"
                + "{'class': 'xyz.obmedor.model.Timer', 'key': 2, 'fields': {'title': 't2', 'label': 'Done', 'running': true,"
                + " 'startedAt': 1500000000000, 'stoppedAt': 1500000100000, 'project': 0, 'events': [3, 4]}},"
                + "{'class': 'xyz.obmedor.model.TimeEvent', 'key': 3, 'fields': {'id': 'e1', 'type': 'start', 'timer': 2,"
                + " 'dateTime': 1500000000000, 'runDuration': 0, 'pauseDuration': 300000, 'active': true}},"
                + "{'class': 'xyz.obmedor.model.TimeEvent', 'key': 4, 'fields': {'id': 'e2', 'type': 'stop', 'timer': 2,"
                + " 'dateTime': 1500000050000, 'runDuration': 1500000, 'pauseDuration': 0, 'active': true}}]}")
                .replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        SharedPreferences prefs = app.getSharedPreferences("xyz.obmedor.preferences", Context.MODE_PRIVATE);
        // The asserts below expect a work duration of 0 to become count-forward work with 1500000
        // ms, and the 300000 ms break to stay with count-forward off.
        prefs.edit().putInt("workSessionDuration", 0).putInt("breakDuration", 300000).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Completed tasks start folded behind a 'show completed' row; clicking that row unfolds
        // them under a 'completed' header.
        assertEquals(asList("Open", "show completed"), rows(main));
        ((ViewGroup) main.findViewById(R.id.taskListView)).getChildAt(1).findViewById(R.id.layoutView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = rows(main);
        assertEquals(asList("Open", "completed"), rows.subList(0, 2));
        assertEquals("Done", rows.get(rows.size() - 1));
        TaskDao tasks = new TaskDao(Realm.getDefaultInstance());
        // t2's updatedAt equals its stoppedAt; t1 gets none although it has a stoppedAt too.
        assertEquals(new Date(1500000100000L), tasks.findTaskById("t2").getUpdatedAt());
        assertNull(tasks.findTaskById("t1").getUpdatedAt());
        List<TimeEvent> events = tasks.findTaskById("t2").getEvents();
        // The start event can be paused but not resumed, the stop event the reverse.
        assertTrue(events.get(0).isPausable() && !events.get(0).isResumable());
        assertTrue(!events.get(1).isPausable() && events.get(1).isResumable());
        assertEquals(17, prefs.getLong("prevDbVersion", 0));
        assertTrue(prefs.getBoolean("isCountForwardWorkDuration", false));
        assertEquals(1500000, prefs.getInt("workSessionDuration", 0));
        assertFalse(prefs.getBoolean("isCountForwardBreakDuration", true));
        assertEquals(300000, prefs.getInt("breakDuration", 0));
        assertTrue(prefs.getBoolean("isShowFastAddTaskInStatusBar", false));

        newProcess();
        // Writes 0 again: a second migration would convert it, so its staying 0 shows migration
        // runs once.
        prefs.edit().putInt("workSessionDuration", 0).commit();
        TimerManager.getInstance(app);
        assertEquals(0, prefs.getInt("workSessionDuration", -1));
        assertEquals(new Date(1500000100000L), new TaskDao(Realm.getDefaultInstance()).findTaskById("t2").getUpdatedAt());

        assertTrue(file.delete());
        newProcess();
        // With no file left, the previous version is 0 and a new file is created.
        assertEquals(0, RealmMigrator.migrateAndGetPreviousVersion(app));
        assertTrue(file.exists());
    }

    private static List<String> rows(MainActivity main) {
        ViewGroup list = main.findViewById(R.id.taskListView);
        // The list binds its rows when measured.
        list.measure(0, 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.taskNameTextView);
            // Section header rows have no task name view, so their section name is read instead.
            texts.add((name != null ? name : (TextView) list.getChildAt(i).findViewById(R.id.sectionNameTextView)).getText().toString());
        }
        return texts;
    }

    private static List<String> labels(List<Timer> timers) {
        List<String> labels = new ArrayList<>();
        for (Timer timer : timers) {
            labels.add(timer.getLabel());
        }
        return labels;
    }

    /** As a new process starts: no open store, no Realm context or configuration, no TimerManager. */
    private void newProcess() throws Exception {
        ((Map<?, ?>) field("stores").get(null)).clear();
        field("context").set(null, null);
        field("defaultConfiguration").set(null, null);
        resetProcessState();
    }

    private static Field field(String name) throws Exception {
        Field field = Realm.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
