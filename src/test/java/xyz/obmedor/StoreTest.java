package xyz.obmedor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import io.realm.Realm;
import io.realm.o;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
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

public class StoreTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tasksAndRunningTimerComeBackInNewProcess() throws Exception {
        TimerManager timers = TimerManager.getInstance(app);
        Realm realm = Realm.getDefaultInstance();
        TaskListDao lists = new TaskListDao(realm);
        TaskDao tasks = new TaskDao(realm);
        String listId = lists.getDefaultListId();
        String a = lists.addTask(listId, false, "A", "").getTitle();
        String b = lists.addTask(listId, false, "B", "").getTitle();
        String c = lists.addTask(listId, false, "C", "").getTitle();
        lists.moveTask(listId, 0, 1);
        lists.removeTaskFromList(listId, a);
        Date completedAt = tasks.findTaskById(a).getUpdatedAt();
        tasks.setTaskTitle(b, "Bee");
        tasks.setTaskNotes(b, "notes");
        Date remindAt = new Date(System.currentTimeMillis() + 3600000);
        tasks.setReminderDate(b, remindAt);
        String one = tasks.addSubtask(b, "one");
        tasks.addSubtask(b, "two");
        tasks.moveSubtask(b, 1, 0);
        tasks.setSubtaskCompleted(one, true);
        Date start = timers.startTimer(tasks.findTaskById(c));
        realm.close();

        newProcess();
        timers = TimerManager.getInstance(app);
        assertEquals(Timer.State.RUNNING, timers.getCurrentState());
        assertEquals("C", timers.getCurrentActionTitle());
        assertEquals(start, timers.getCurrentStartDate());

        realm = Realm.getDefaultInstance();
        lists = new TaskListDao(realm);
        tasks = new TaskDao(realm);
        assertEquals(listId, lists.getDefaultListId());
        assertEquals(1, realm.a(Project.class).b().size());
        assertEquals(asList("Bee", "C"), labels(lists.findList(listId).getTimers()));
        List<Timer> completed = lists.findCompletedTasks(listId);
        assertEquals(asList("A"), labels(completed));
        assertEquals(completedAt, completed.get(0).getUpdatedAt());

        Timer bee = tasks.findTaskById(b);
        assertFalse(bee.isRunning());
        assertEquals("notes", bee.getDescription());
        assertEquals(remindAt, bee.getPausedAt());
        List<String> checklist = new ArrayList<>();
        for (TimerTag tag : bee.getTags()) {
            checklist.add(tag.getLabel() + (tag.isActive() ? "+" : "-"));
            assertSame(bee, tag.getTimer());
        }
        assertEquals(asList("two-", "one+"), checklist);

        TimeEvent event = tasks.getReminder(c);
        assertEquals("start", event.getType());
        assertEquals(start, event.getDateTime());
        assertSame(tasks.findTaskById(c), event.getTimer());
        realm.close();
    }

    @Test
    public void version17FileIsMigratedOnceOnTheFirstStart() throws Exception {
        File file = new File(app.getFilesDir(), "default.realm");
        Files.write(file.toPath(), ("{'version': 17, 'schema': {"
                + "'Task': {'fields': {'id': 'STRING?', 'isCompleted': 'BOOLEAN', 'updated': 'DATE?'}, 'primaryKey': 'id'},"
                + "'Action': {'fields': {'id': 'STRING?', 'workSessionDuration': 'INTEGER', 'breakDuration': 'INTEGER'}}},"
                + "'rows': [{'class': 'Task', 'key': 0, 'fields': {'id': 't1', 'isCompleted': true, 'updated': 1500000000000}},"
                + "{'class': 'Task', 'key': 1, 'fields': {'id': 't2', 'isCompleted': false, 'updated': 1500000100000}},"
                + "{'class': 'Action', 'key': 2, 'fields': {'id': 'a1', 'workSessionDuration': 0, 'breakDuration': 300000}},"
                + "{'class': 'Action', 'key': 3, 'fields': {'id': 'a2', 'workSessionDuration': 1500000, 'breakDuration': 0}}]}")
                .replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        SharedPreferences prefs = app.getSharedPreferences("xyz.obmedor.preferences", Context.MODE_PRIVATE);
        prefs.edit().putInt("workSessionDuration", 0).putInt("breakDuration", 300000).commit();

        TimerManager.getInstance(app);
        assertEquals(17, prefs.getLong("prevDbVersion", 0));
        assertTrue(prefs.getBoolean("isCountForwardWorkDuration", false));
        assertEquals(1500000, prefs.getInt("workSessionDuration", 0));
        assertFalse(prefs.getBoolean("isCountForwardBreakDuration", true));
        assertEquals(300000, prefs.getInt("breakDuration", 0));
        assertTrue(prefs.getBoolean("isShowFastAddTaskInStatusBar", false));

        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(22, json.getLong("version"));
        JSONObject schema = json.getJSONObject("schema");
        JSONObject task = schema.getJSONObject("Task").getJSONObject("fields");
        assertEquals("DATE?", task.getString("deadline"));
        assertEquals("DATE?", task.getString("notify"));
        assertEquals("DATE?", task.getString("completedAt"));
        assertEquals("LIST:TaskCheckItem", task.getString("checklist"));
        assertEquals("{\"id\":\"STRING?\",\"isChecked\":\"BOOLEAN\",\"title\":\"STRING?\",\"task\":\"OBJECT:Task?\"}",
                schema.getJSONObject("TaskCheckItem").getJSONObject("fields").toString());
        assertEquals("id", schema.getJSONObject("TaskCheckItem").getString("primaryKey"));
        assertEquals("BOOLEAN", schema.getJSONObject("Action").getJSONObject("fields").getString("isCountWorkForward"));
        JSONArray rows = json.getJSONArray("rows");
        JSONObject done = rows.getJSONObject(0).getJSONObject("fields");
        assertEquals(1500000000000L, done.getLong("completedAt"));
        assertTrue(done.isNull("deadline") && done.isNull("notify"));
        assertEquals(0, done.getJSONArray("checklist").length());
        assertTrue(rows.getJSONObject(1).getJSONObject("fields").isNull("completedAt"));
        assertEquals("true false", counters(rows.getJSONObject(2)));
        assertEquals("false true", counters(rows.getJSONObject(3)));

        newProcess();
        assertEquals(0, RealmMigrator.migrateAndGetPreviousVersion(app));
        assertEquals(4, new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("rows").length());

        assertTrue(file.delete());
        newProcess();
        assertEquals(0, RealmMigrator.migrateAndGetPreviousVersion(app));
        assertTrue(file.exists());
    }

    private static String counters(JSONObject action) throws Exception {
        JSONObject fields = action.getJSONObject("fields");
        return fields.getBoolean("isCountWorkForward") + " " + fields.getBoolean("isCountBreakForward");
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
        Field field = o.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
