/*
 * Tests when the rate dialog appears and what each answer records. The answers live as a JSON
 * array of result and date objects under rateHistory in the app's shared preferences; the helpers
 * seed that array directly, read the recorded results back, and ask
 * TimerManager.shouldShowRateDialog, whose result also depends on how many tasks are completed in
 * Realm. Dialog tests show RateDialogFragment on a started MainActivity, act on its views, and let
 * the main looper run before checking what was recorded or started.
 */
package xyz.obmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xyz.obmedor.data.dao.TaskListDao;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.views.MainActivity;
import xyz.obmedor.views.RateDialogFragment;

public class RateTest extends AppTest {
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private TimerManager tm;

    @Before
    public void setUp() {
        tm = TimerManager.getInstance(app);
    }

    private void addTasks(int count, boolean completed) {
        Realm realm = Realm.getDefaultInstance();
        TaskListDao dao = new TaskListDao(realm);
        for (int i = 0; i < count; i++) {
            dao.addTask(dao.getDefaultListId(), completed, (completed ? "Done " : "Open ") + i, "");
        }
        realm.close();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("xyz.obmedor.preferences", Context.MODE_PRIVATE);
    }

    /** Seeds the rate history with (result, days ago) pairs and asks whether the dialog is due. */
    private boolean due(Object... answers) throws Exception {
        JSONArray history = new JSONArray();
        for (int i = 0; i < answers.length; i += 2) {
            // Pairs are (result, days ago): ("later", 4) gives a date 4 × 86,400,000 = 345,600,000
            // ms before now; multiplying by the long DAY keeps large day counts from overflowing
            // int.
            long date = System.currentTimeMillis() - (Integer) answers[i + 1] * DAY;
            history.put(new JSONObject().put("result", answers[i]).put("date", date));
        }
        // commit writes synchronously, so shouldShowRateDialog reads the new history; it replaces
        // any history already stored.
        prefs().edit().putString("rateHistory", history.toString()).commit();
        return tm.shouldShowRateDialog();
    }

    private List<String> answers() throws Exception {
        JSONArray history = new JSONArray(prefs().getString("rateHistory", "[]"));
        List<String> results = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) {
            results.add(history.getJSONObject(i).getString("result"));
        }
        return results;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Dialog showDialog(MainActivity activity) {
        RateDialogFragment.newInstance().show(activity.getFragmentManager(), "rate_dialog");
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Ticks the checkbox of the task's row in the main screen's list. */
    private void complete(MainActivity activity, String title) {
        ViewGroup list = activity.findViewById(R.id.taskListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.taskNameTextView);
            // Rows without a name view are skipped; contentEquals compares with the row's
            // CharSequence text.
            if (name != null && title.contentEquals(name.getText())) {
                list.getChildAt(i).findViewById(R.id.completedCheckBox).performClick();
                // Lets the main looper run what the checkbox click posted, such as showing the
                // rate dialog.
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void completingTaskShowsRateDialogWhenDueButNeverTwo() throws Exception {
        // Seven completed tasks meet the count the due rules need; the two open ones give rows to
        // tick.
        addTasks(7, true);
        addTasks(2, false);
        // Seeds a four-day-old 'later'; the returned answer is not needed here.
        due("later", 4);
        MainActivity activity = open();

        complete(activity, "Open 0");
        assertNotNull(activity.getFragmentManager().findFragmentByTag("rate_dialog"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        complete(activity, "Open 1");
        // Only one dialog is ever shown across both completions.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateButtonOpensStorePageAndRecordsOnlyYes() throws Exception {
        MainActivity activity = open();
        Dialog dialog = showDialog(activity);
        dialog.findViewById(R.id.rateButton).performClick();
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=xyz.obmedor", store.getDataString());
        // Only one entry: showing the dialog records nothing and the Rate click records 'yes'.
        assertEquals(Arrays.asList("yes"), answers());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noRecordsNoWhileLaterBackAndOutsideTouchRecordLater() throws Exception {
        MainActivity activity = open();
        showDialog(activity).findViewById(R.id.noTextView).performClick();
        idle();
        showDialog(activity).findViewById(R.id.laterTextView).performClick();
        idle();
        // Back and an outside touch each dismiss the dialog and count as 'later', like the Later
        // button.
        showDialog(activity).onBackPressed();
        idle();
        Dialog dialog = showDialog(activity);
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("no", "later", "later", "later"), answers());
    }

    @Test
    public void menuRateRecordsYesAndOpensWebPageWithoutStoreApp() throws Exception {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=xyz.obmedor"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        // Only the web page URL gets an activity to handle it, and checkActivities(true) makes
        // starting an unresolved intent fail, so the store link cannot open and the web page must
        // be what starts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        MainActivity activity = open();
        assertEquals("Rate", shadowOf(activity).getOptionsMenu().findItem(1112).getTitle().toString());

        // Rating from the menu records 'yes' just as the dialog's Rate button does.
        shadowOf(activity).clickMenuItem(1112);
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(Arrays.asList("yes"), answers());
    }

    @Test
    public void menuFeedbackOpensMailChooserWithDeviceInfo() {
        MainActivity activity = open();
        assertEquals("Send feedback", shadowOf(activity).getOptionsMenu().findItem(1113).getTitle().toString());

        shadowOf(activity).clickMenuItem(1113);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ObmeDor feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String line : new String[]{"locale", "language", "time", "timezone", "device version", "display", "hardvare model"}) {
            // Each key must open a line, be followed by ': ' and a value whose first character is
            // not whitespace, and end with CRLF; (?s) lets .* span the other lines.
            assertTrue(line, text.matches("(?s).*\n" + line + ": \\S[^\r]*\r\n.*"));
        }
        assertFalse(text.contains("null"));
    }

    @Test
    public void rateDialogDueRules() throws Exception {
        // An empty history is never due, but asking records a 'later' entry, as answers() shows.
        assertFalse(tm.shouldShowRateDialog());
        assertEquals(Arrays.asList("later"), answers());

        addTasks(6, true);
        // due() replaces the history each time, so each case stands alone and only the completed
        // task count carries over; six completed tasks are too few.
        assertFalse(due("later", 4));
        addTasks(1, true);
        // A seventh completed task makes a four-day-old 'later' due; two days old is too recent.
        assertTrue(due("later", 4));
        assertFalse(due("later", 2));
        // After 'yes' the wait ends between 59 and 61 days, after 'no' between 14 and 16.
        assertTrue(due("yes", 61));
        assertFalse(due("yes", 59));
        assertTrue(due("no", 16));
        assertFalse(due("no", 14));
        // Two old 'yes' answers still allow asking; three 'yes' or three 'no' answers stop it even
        // after a ten-day-old 'later'.
        assertTrue(due("yes", 300, "yes", 200, "later", 10));
        assertFalse(due("yes", 300, "yes", 200, "yes", 100, "later", 10));
        assertFalse(due("no", 300, "no", 200, "no", 100, "later", 10));
    }
}
