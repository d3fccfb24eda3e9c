/*
 * Robolectric tests drive the task detail screen (TaskActivity) through its views, dialogs and
 * lifecycle. Each test checks the stored task, read back through TaskDao, and the result the
 * screen finishes with. Before each test, addTask stores one task titled "Old" in the default
 * list. open builds the screen for that task unless a test passes an intent captured from
 * MainActivity or TimerActivity; those tests hand the result back with receiveResult to follow the
 * full round trip. The helpers idle the main looper after each action so posted work is done
 * before the asserts run.
 */
package xyz.obmedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.*;

import io.realm.Realm;
import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.data.dao.TaskListDao;
import xyz.obmedor.model.Timer;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.util.TimeUtils;
import xyz.obmedor.views.*;

public class TaskActivityTest extends AppTest {
    /**
     * The Robolectric application, used to build intents, reach TimerManager and look up the alarm
     * service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TaskDao dao;
    /**
     * Id of the task made in addTask; open puts it in the intent and assertResult expects it back
     * in the result.
     */
    private String taskId;

    @Before
    public void addTask() {
        // Obtains the TimerManager for the application before the task is stored, as
        // TimerRulesTest.task also does.
        TimerManager.getInstance(app);
        TaskListDao lists = new TaskListDao(Realm.getDefaultInstance());
        // The value getTitle returns on the new task is the id that the screen takes as its
        // "taskId" extra and that TaskDao.findTaskById looks up.
        taskId = lists.addTask(lists.getDefaultListId(), false, "Old", "").getTitle();
        dao = new TaskDao(Realm.getDefaultInstance());
    }

    @Test
    public void titleIsSavedOnDoneAndOnLeaving() {
        ActivityController<TaskActivity> c = open(null);
        EditText title = c.get().findViewById(R.id.taskTitleEditText);
        assertEquals("Old", title.getText().toString());
        // type sets the text and sends the Done action; the title must be stored right away, while
        // the screen is still open.
        type(title, "New");
        assertEquals("New", dao.findTaskById(taskId).getLabel());
        // A blank title must not overwrite the stored one, so after this pause the label is still
        // "New".
        title.setText("  ");
        c.pause().resume();
        assertEquals("New", dao.findTaskById(taskId).getLabel());
        title.setText("Newer");
        // A pause on its own saves a non-blank title.
        c.pause();
        assertEquals("Newer", dao.findTaskById(taskId).getLabel());
        // Back finishes the screen with RESULT_OK and "TASK_CHANGED" as the result extra.
        c.resume().get().onBackPressed();
        assertResult(c.get(), "TASK_CHANGED");
    }

    @Test
    public void mainListShowsNewTitleAndReminder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent MainActivity starts is captured so the same request can be answered with
        // receiveResult.
        rowOf(main, "Old").performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        TaskActivity task = open(request).get();
        type(task.findViewById(R.id.taskTitleEditText), "Renamed");
        Date at = pickReminder(task);
        task.onBackPressed();
        // The task screen's result is delivered to the list by hand; the list must then redraw the
        // renamed row with the reminder.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(task).getResultIntent());
        idle();
        // The row shows the reminder as describeDate text, while the detail screen uses
        // describeDateTime (see reminderIsStoredScheduledAndShown).
        assertEquals(TimeUtils.describeDate(app, at), text(rowOf(main, "Renamed"), R.id.deadlineTextView));
    }

    @Test
    public void notesFromDescriptionScreenShowOnReturn() {
        TaskActivity task = open(null).get();
        task.findViewById(R.id.notesTextView).performClick();
        Intent request = shadowOf(task).getNextStartedActivity();
        DescriptionActivity notes = Robolectric.buildActivity(DescriptionActivity.class, request).setup().get();
        ((EditText) notes.findViewById(R.id.descriptionEditText)).setText("Buy milk");
        // Menu item 1 on the description screen is expected to finish it with the typed notes in
        // its result.
        shadowOf(notes).clickMenuItem(1);
        // The description screen's own result code and intent are passed to the task screen, which
        // must then show the notes.
        shadowOf(task).receiveResult(request, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        assertEquals("Buy milk", text(task.getWindow().getDecorView(), R.id.notesTextView));
    }

    @Test
    public void addSubtaskNeedsTitle() {
        TaskActivity task = open(null).get();
        task.findViewById(R.id.addSubtaskButton).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK with an empty title keeps the dialog open and adds no subtask.
        pressOk(dialog);
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.titleEditText)).setText("Milk");
        pressOk(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("Milk", dao.getSubtasks(taskId).get(0).getLabel());
        assertEquals("Milk", text(row(task, 0), R.id.titleTextView));
    }

    @Test
    public void emptySubtaskIdAddsSubtask() {
        TaskActivity task = open(null).get();
        // An empty string as the subtask id makes the dialog add a new subtask instead of editing
        // one.
        SubtaskDialogFragment.newInstance(taskId, "").show(task.getFragmentManager(), "subtask_dialog");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.titleEditText)).setText("Milk");
        pressOk(dialog);
        assertEquals("Milk", dao.getSubtasks(taskId).get(0).getLabel());
    }

    @Test
    public void subtaskIsEditedByClick() {
        dao.addSubtask(taskId, "Milk");
        TaskActivity task = open(null).get();
        // A click on a row opens the same dialog, filled with that subtask's label; OK replaces
        // the label in place.
        row(task, 0).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.titleEditText);
        assertEquals("Milk", edit.getText().toString());
        edit.setText("Bread");
        pressOk(dialog);
        assertEquals("Bread", dao.getSubtasks(taskId).get(0).getLabel());
        assertEquals("Bread", text(row(task, 0), R.id.titleTextView));
    }

    @Test
    public void checkMarksDoneAndDeleteRemoves() {
        // addSubtask returns the string that findSubtaskById takes.
        String code = dao.addSubtask(taskId, "Milk");
        TaskActivity task = open(null).get();
        row(task, 0).findViewById(R.id.checkBox).performClick();
        // The test expects isActive to be true once the box is ticked, and the title to be struck
        // through at 0.4 alpha.
        assertTrue(dao.findSubtaskById(code).isActive());
        TextView title = row(task, 0).findViewById(R.id.titleTextView);
        assertNotEquals(0, title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(0.4f, title.getAlpha(), 0.01f);
        row(task, 0).findViewById(R.id.deleteButton).performClick();
        assertEquals(0, dao.getSubtasks(taskId).size());
        // After the delete, no child is left at position 0, so row returns null.
        assertNull(row(task, 0));
    }

    @Test
    public void longPressDragReordersAndStores() {
        dao.addSubtask(taskId, "A");
        dao.addSubtask(taskId, "B");
        TaskActivity task = open(null).get();
        RecyclerView list = task.findViewById(R.id.checkListView);
        // Each touch lands 10 pixels below the top of its row, so it falls inside that row.
        float x = list.getWidth() / 2f, yA = row(task, 0).getTop() + 10, yB = row(task, 1).getTop() + 10;
        touch(list, MotionEvent.ACTION_DOWN, x, yA);
        // Moving the clock past the long-press timeout starts the drag before the move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        touch(list, MotionEvent.ACTION_MOVE, x, yB);
        touch(list, MotionEvent.ACTION_UP, x, yB);
        // Dropping A on B's place changes both the stored order and the shown rows.
        assertEquals("B", dao.getSubtasks(taskId).get(0).getLabel());
        assertEquals("B", text(row(task, 0), R.id.titleTextView));
    }

    @Test
    public void reminderIsStoredScheduledAndShown() {
        TaskActivity task = open(null).get();
        Date at = pickReminder(task);
        // The picked reminder is stored on the task and read back with getPausedAt.
        assertEquals(at, dao.findTaskById(taskId).getPausedAt());
        // Index 0 is read because the reminder is expected to be the first scheduled alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().get(0);
        assertEquals("xyz.obmedor.START_REMAINDER", shadowOf(alarm.operation).getSavedIntent().getAction());
        // The alarm must fire at the picked time to the millisecond, which is why pickReminder
        // zeroes the seconds and milliseconds.
        assertEquals(at.getTime(), alarm.getTriggerAtMs());
        assertEquals(TimeUtils.describeDateTime(app, at), text(task.getWindow().getDecorView(), R.id.reminderTextView));
    }

    @Test
    public void deleteStopsTimerAndClosesTimerScreen() {
        TimerManager manager = TimerManager.getInstance(app);
        // With a timer running, TimerActivity opens the task screen when its task name is clicked.
        manager.startTimer(dao.findTaskById(taskId));
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        timer.findViewById(R.id.taskNameTextView).performClick();
        Intent request = shadowOf(timer).getNextStartedActivity();
        TaskActivity task = open(request).get();
        // Menu item 1 deletes the task; the timer must stop and the result must carry
        // "TASK_DELETED".
        shadowOf(task).clickMenuItem(1);
        assertNull(dao.findTaskById(taskId));
        assertEquals(Timer.State.STOPPED, manager.getCurrentState());
        assertResult(task, "TASK_DELETED");
        shadowOf(timer).receiveResult(request, Activity.RESULT_OK, shadowOf(task).getResultIntent());
        // On that result the timer screen finishes and passes "TASK_DELETED" on in its own result.
        assertTrue(timer.isFinishing());
        assertEquals("TASK_DELETED", shadowOf(timer).getResultIntent().getStringExtra("result"));
    }

    /**
     * With a null intent, a new intent carrying the taskId extra is built; setup runs the activity
     * through create to resume.
     */
    private ActivityController<TaskActivity> open(Intent intent) {
        if (intent == null) {
            intent = new Intent(app, TaskActivity.class).putExtra("taskId", taskId);
        }
        return Robolectric.buildActivity(TaskActivity.class, intent).setup();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted UI work is done before the next
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(TextView view, String text) {
        view.setText(text);
        // IME_ACTION_DONE runs the same editor-action handling as the keyboard's Done key.
        view.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void pressOk(AlertDialog dialog) {
        // Idling after the click lets the dialog's handler and any dialog it opens next run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Every result the screen returns is RESULT_OK with the task id; only the "result" extra tells
     * a change from a delete.
     */
    private void assertResult(Activity activity, String result) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(taskId, shadowOf(activity).getResultIntent().getStringExtra("taskId"));
        assertEquals(result, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    private static Date pickReminder(Activity activity) {
        // Two days ahead of now; the next set call then fixes the time at 09:30:00.000.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 2);
        // Keeps the year, month and day reached by the add and sets hour 9, minute 30 and second
        // 0.
        at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE), 9, 30, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The click opens a date picker; OK on it opens a time picker, which is again found as the
        // latest dialog.
        activity.findViewById(R.id.reminderTextView).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE));
        pressOk(date);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        pressOk(time);
        // Returns the same instant the pickers were set to, for comparison with storage, the alarm
        // and the shown text.
        return at.getTime();
    }

    private static View row(Activity task, int position) {
        // getChildAt returns the laid-out child at that index, or null when there is none.
        return ((RecyclerView) task.findViewById(R.id.checkListView)).getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0; the coordinates are relative to the view.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static View rowOf(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; the
        // first match is used.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // Walks up from the matched text to its enclosing row layout; the loop assumes such a
        // parent exists.
        while (view.getId() != R.id.layoutView) {
            view = (View) view.getParent();
        }
        return view;
    }
}
