/*
 * Robolectric tests drive the main task list screen (MainActivity) by typing, clicking, ticking
 * boxes and sending touch sequences to its RecyclerView, then read back what the list shows. start
 * builds the screen, keeps its controller so a test can recreate or destroy it, and adds the given
 * tasks in order. Each new task goes to the top, so start("A", "B", "C") shows C, B, A. rows reads
 * each visible child by its task name or, for section rows, its section name, so labels such as
 * "show completed", "completed" and "TODAY" appear in the lists. Each helper idles the main looper
 * after it acts.
 */
package xyz.obmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.model.Timer;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.views.MainActivity;
import xyz.obmedor.views.TaskActivity;
import xyz.obmedor.views.TimerActivity;

public class TaskListTest extends AppTest {

    /**
     * Holds the controller from start, so tests can recreate or tear down that same activity.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void addStoresTaskAtTopAndSwapsTagline() {
        MainActivity a = start();
        EditText field = a.findViewById(R.id.newTaskEditText);
        // Blank titles add nothing, whether from the add button or the Done key, and the tagline
        // stays visible.
        add(a, "   ");
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.taglineLayout).getVisibility());

        add(a, "First");
        field.setText("Second");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // Newest first: Second was added after First.
        assertEquals(Arrays.asList("Second", "First", "show completed"), rows(a));
        assertEquals("", field.getText().toString());
        // Once a task exists, the tagline is hidden and the list is shown.
        assertEquals(View.GONE, a.findViewById(R.id.taglineLayout).getVisibility());
        assertEquals(View.VISIBLE, list(a).getVisibility());
    }

    @Test
    public void checkboxCompletesAndReopensAndLabelTogglesCompleted() throws Exception {
        MainActivity a = start("A", "B", "C");
        // Row 2 is A; ticking its checkbox completes it.
        check(a, 2);
        // Sleeping 5 ms makes B's completion time later than A's; the completed rows are then
        // expected as B before A.
        Thread.sleep(5);
        ((View) list(a).getChildAt(1).findViewById(R.id.completeCheckBoxContainer)).performClick();
        idle();
        assertEquals(Arrays.asList("C", "show completed"), rows(a));

        // Row 1 is the "show completed" label; clicking it opens the completed section under a day
        // header.
        click(a, 1);
        assertEquals(Arrays.asList("C", "completed", "TODAY", "B", "A"), rows(a));
        TextView done = list(a).getChildAt(4).findViewById(R.id.taskNameTextView);
        assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Completed rows are struck through and drawn at 0.5 alpha.
        assertEquals(.5f, done.getAlpha(), 0);

        // Unticking A reopens it; A returns below C among the open tasks, without the strike.
        check(a, 4);
        assertEquals(Arrays.asList("C", "A", "completed", "TODAY", "B"), rows(a));
        TextView open = list(a).getChildAt(1).findViewById(R.id.taskNameTextView);
        assertEquals(0, open.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // Clicking the "completed" label at row 2 closes the section again.
        click(a, 2);
        assertEquals(Arrays.asList("C", "A", "show completed"), rows(a));
    }

    @Test
    public void dragReordersAndOrderSurvivesReload() {
        MainActivity a = start("A", "B", "C");
        // Dragging C (row 0) over A (row 2) moves C to the bottom of the open tasks.
        drag(a, 0, 2);
        assertEquals(Arrays.asList("B", "A", "C", "show completed"), rows(a));

        // recreate builds a new activity, so the order must be read back from storage.
        controller.recreate();
        idle();
        assertEquals(Arrays.asList("B", "A", "C", "show completed"), rows(controller.get()));
    }

    @Test
    public void dragOntoLabelCompletesAndBackReopens() {
        MainActivity a = start("A", "B");
        // Rows are B, A and the label; dropping B on the label row completes it.
        drag(a, 0, 2);
        assertEquals(Arrays.asList("A", "show completed"), rows(a));

        click(a, 1);
        assertEquals(Arrays.asList("A", "completed", "TODAY", "B"), rows(a));
        // Dragging completed B (row 3) onto row 0 reopens it; with no completed task left, the day
        // header is gone.
        drag(a, 3, 0);
        assertEquals(Arrays.asList("A", "B", "completed"), rows(a));
    }

    @Test
    public void longPressSelectsClickTogglesAndSelectionSurvivesRecreation() {
        MainActivity a = start("A", "B", "C");
        // With -1 the drag is a long press and no move: it selects row 2 (A), and the title shows
        // the count.
        drag(a, 2, -1);
        assertEquals("Selected 1", title(a));
        // While selecting, a click toggles a row instead of opening it; after three clicks C is
        // selected and no activity has started.
        click(a, 0);
        assertEquals("Selected 2", title(a));
        click(a, 0);
        assertEquals("Selected 1", title(a));
        click(a, 0);
        assertNull(shadowOf(a).getNextStartedActivity());

        controller.recreate();
        a = controller.get();
        // The count and which rows are selected (C and A) survive recreate.
        assertEquals("Selected 2", title(a));
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(selected(a, 0), selected(a, 1), selected(a, 2)));

        // Back during selection clears it and keeps the screen open; the title returns to the app
        // name.
        a.onBackPressed();
        idle();
        assertFalse(a.isFinishing());
        assertEquals("ObmeDor", title(a));
        assertFalse(selected(a, 0));
        drag(a, 1, -1);
        // The home item also ends selection.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals("ObmeDor", title(a));
    }

    @Test
    public void deleteRemovesSelectedAndStopsTheirTimer() {
        // The strip animates its progress over the whole session: frames then wait for the clock.
        ShadowChoreographer.setPaused(true);
        MainActivity a = start("A", "B");
        // Row 1 is A; its run button starts the timer for A.
        list(a).getChildAt(1).findViewById(R.id.runButton).performClick();
        // The clock moves a fixed 20 ms, so the start and the strip get their frames without
        // playing the whole animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // A long press on A and a click on B select both tasks; menu item 1 is then visible.
        drag(a, 1, -1);
        click(a, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(shadowOf(a).getOptionsMenu().findItem(1).isVisible());

        // Deleting both tasks stops the timer that ran on A, brings the tagline back and ends
        // selection.
        shadowOf(a).clickMenuItem(1);
        idle();
        assertEquals(Arrays.asList("show completed"), rows(a));
        assertEquals(Timer.State.STOPPED, TimerManager.getInstance(a).getCurrentState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.taglineLayout).getVisibility());
        assertEquals("ObmeDor", title(a));
    }

    @Test
    public void clickOpensTaskScreenWithItsId() {
        MainActivity a = start("A");
        click(a, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("A", new TaskDao(Realm.getDefaultInstance()).findTaskById(intent.getStringExtra("taskId")).getLabel());
    }

    @Test
    public void runButtonStartsTimerShowsStripAndFullScreenTimer() {
        // Choreographer is paused for the same reason as in
        // deleteRemovesSelectedAndStopsTheirTimer.
        ShadowChoreographer.setPaused(true);
        MainActivity a = start("A", "B");
        list(a).getChildAt(1).findViewById(R.id.runButton).performClick();
        idle();
        TimerManager store = TimerManager.getInstance(a);
        assertEquals(Timer.State.RUNNING, store.getCurrentState());
        // getCurrentActionId gives the id of the task the timer runs for.
        assertEquals("A", new TaskDao(Realm.getDefaultInstance()).findTaskById(store.getCurrentActionId()).getLabel());
        assertEquals(View.VISIBLE, a.findViewById(R.id.controllerFragmentLayout).getVisibility());
        // By default, starting a task also opens TimerActivity.
        assertEquals(TimerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With that option off, starting B switches the running task and opens no timer screen.
        store.setOpenFullScreenTimerAfterStartTask(false);
        list(a).getChildAt(0).findViewById(R.id.runButton).performClick();
        idle();
        assertEquals("B", new TaskDao(Realm.getDefaultInstance()).findTaskById(store.getCurrentActionId()).getLabel());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void closedListLeavesNoTicksBehind() {
        start("A");
        // After a full teardown, nothing may stay scheduled on the main looper;
        // getNextScheduledTaskTime returns Duration.ZERO when the queue is empty.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private MainActivity start(String... titles) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (String title : titles) {
            add(controller.get(), title);
        }
        return controller.get();
    }

    private static void add(MainActivity a, String title) {
        ((EditText) a.findViewById(R.id.newTaskEditText)).setText(title);
        // Uses the add button, while addStoresTaskAtTopAndSwapsTagline also covers the Done key.
        a.findViewById(R.id.addButton).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(MainActivity a) {
        return a.findViewById(R.id.taskListView);
    }

    private static void click(MainActivity a, int row) {
        // Rows take clicks on their layoutView, both task rows and section label rows.
        list(a).getChildAt(row).findViewById(R.id.layoutView).performClick();
        idle();
    }

    private static void check(MainActivity a, int row) {
        ((CheckBox) list(a).getChildAt(row).findViewById(R.id.completedCheckBox)).performClick();
        idle();
    }

    /** Long press on a row, a move over row `to` (none when -1), then lifting the finger. */
    private static void drag(MainActivity a, int from, int to) {
        RecyclerView list = list(a);
        View row = list.getChildAt(from);
        // The touch point is the row's horizontal middle and vertical centre, in list coordinates.
        float x = row.getWidth() / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Waiting 100 ms past the long-press timeout lets the long press fire before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        if (to >= 0) {
            View target = list.getChildAt(to);
            y = (target.getTop() + target.getBottom()) / 2f;
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        // With no move, the finger lifts where it went down.
        touch(list, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        // Event times come from SystemClock.uptimeMillis, the clock that the main looper and
        // idleFor run on.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static String title(MainActivity a) {
        return a.getActionBar().getTitle().toString();
    }

    private static boolean selected(MainActivity a, int row) {
        View view = list(a).getChildAt(row).findViewById(R.id.layoutView);
        // A row counts as selected when its background was made from
        // android_elevation_template_selected.
        return shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.android_elevation_template_selected;
    }

    private static List<String> rows(MainActivity a) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.taskNameTextView);
            // Section rows have no task name view, so their section name is read instead.
            if (name == null) {
                name = list.getChildAt(i).findViewById(R.id.sectionNameTextView);
            }
            texts.add(name.getText().toString());
        }
        return texts;
    }
}
