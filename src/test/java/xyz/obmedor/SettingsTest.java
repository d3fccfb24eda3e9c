/*
 * Tests SettingsActivity against the values TimerManager stores. Each test fixes the values it
 * needs through TimerManager setters, builds a fresh SettingsActivity, works its check boxes, seek
 * bars and value dialogs as a user would, and reads the result back both from TimerManager and
 * from the screen. Durations are held in milliseconds while the screen shows minutes, and a seek
 * bar's progress is one less than the minutes it shows.
 */
package xyz.obmedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.widget.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import io.realm.Realm;
import xyz.obmedor.data.dao.TaskListDao;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.views.MainActivity;
import xyz.obmedor.views.SettingsActivity;

public class SettingsTest extends AppTest {
    /**
     * OK is the dialog's positive button; WORK and BREAK are the value texts that open the count
     * dialog when tapped.
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE, WORK = R.id.workSessionDurationValueTextView,
            BREAK = R.id.breakDurationValueTextView;
    private final Application app = RuntimeEnvironment.getApplication();
    private TimerManager tm;

    @Before
    public void init() {
        tm = TimerManager.getInstance(app);
    }

    @Test
    public void mainMenuOpensSettingsAndBackOrUpReturnOk() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1111 is the Settings item of the main menu.
        shadowOf(main).clickMenuItem(1111);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Two separate screens, one left with Back and one with the Up arrow; both must finish
        // with RESULT_OK.
        SettingsActivity back = open(), up = open();
        back.onBackPressed();
        shadowOf(up).clickMenuItem(android.R.id.home);
        for (Activity a : new Activity[] {back, up}) {
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        }
    }

    @Test
    public void eachOptionShowsAndStoresItsValue() {
        // toggle requires each box unchecked before its click; the quick-add box is expected
        // unchecked without being set.
        tm.setAutoChangeTimerState(false);
        tm.setPlaySoundWhenSessionEnds(false);
        tm.setVibrateWhenSessionEnds(false);
        tm.setOpenFullScreenTimerAfterStartTask(false);
        SettingsActivity a = open();
        toggle(a, R.id.autoChangeTimerStateCheckBox, tm::isAutoChangeTimer);
        toggle(a, R.id.playSoundWhenSessionEndCheckBox, tm::isPlaySoundWhenSessionEnds);
        toggle(a, R.id.vibrateWhenSessionEndCheckBox, tm::isVibrateWhenSessionEnds);
        toggle(a, R.id.openFullScreenTimerAfterStartTask, tm::isOpenFullScreenTimerAfterStartTask);
        toggle(a, R.id.showFastAddTaskInStatusbarOnCheckBox, tm::isShowFastAddTaskInStatusBar);
        // The first service start recorded is a notification update, and no toggle may show a
        // toast.
        assertEquals("xyz.obmedor.UPDATE_NOTIFICATION", shadowOf(app).getNextStartedService().getAction());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void keepScreenOnFollowsTheWindowFlag() {
        tm.setPhoneKeepAwake(false);
        SettingsActivity a = open();
        CheckBox box = a.findViewById(R.id.keepScreenOnCheckBox);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(tm.isPhoneKeepAwake());
        // The click must set FLAG_KEEP_SCREEN_ON on the settings window itself, and the next click
        // clear it.
        assertNotEquals(0, keepOn(a));
        box.performClick();
        assertFalse(tm.isPhoneKeepAwake());
        assertEquals(0, keepOn(a));
        // A main screen opened while the setting is off must not carry the flag either.
        assertEquals(0, keepOn(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void seekBarsShowAndStoreMinutes() {
        tm.setWorkSessionDuration(30 * 60000);
        SettingsActivity a = open();
        assertEquals("30", text(a, WORK));
        // Progress 44 stands for 45 minutes: 44 + 1 = 45, stored as 45 × 60,000 = 2,700,000 ms.
        drag(a, R.id.workSessionDurationSeekBar, 44);
        assertEquals("45", text(a, WORK));
        assertEquals(45 * 60000, tm.getWorkSessionDuration());
        drag(a, R.id.breakDurationSeekBar, 9);
        assertEquals(10 * 60000, tm.getBreakDuration());
    }

    @Test
    public void valueTapOpensCountDialogAndOkStores() {
        SettingsActivity a = open();
        AlertDialog dialog = dialog(a, WORK);
        assertEquals("Work session duration", shadowOf(dialog).getTitle().toString());
        // The dialog opens with the current value, the 25-minute default.
        assertEquals("25", ((EditText) dialog.findViewById(R.id.valueEditText)).getText().toString());
        assertEquals("minutes", ((TextView) dialog.findViewById(R.id.unitTextView)).getText().toString());
        enter(dialog, "40", OK);
        assertFalse(dialog.isShowing());
        assertEquals(40 * 60000, tm.getWorkSessionDuration());
        assertEquals("40", text(a, WORK));
        // The seek bar follows the dialog: 40 minutes puts it at progress 39.
        assertEquals(39, ((SeekBar) a.findViewById(R.id.workSessionDurationSeekBar)).getProgress());
    }

    @Test
    public void countDialogIgnoresOutOfRangeAndCancel() {
        SettingsActivity a = open();
        // Out of range: 121 and 0 for work, 61 for break; Cancel drops the 50. None of these
        // change the stored values.
        enter(dialog(a, WORK), "121", OK);
        enter(dialog(a, WORK), "0", OK);
        enter(dialog(a, BREAK), "61", OK);
        enter(dialog(a, BREAK), "50", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(25 * 60000, tm.getWorkSessionDuration());
        assertEquals(3 * 60000, tm.getBreakDuration());
        assertEquals("3", text(a, BREAK));
        // 60 is still in range for a break.
        enter(dialog(a, BREAK), "60", OK);
        assertEquals(60 * 60000, tm.getBreakDuration());
    }

    @Test
    public void countForwardDisablesAndGreysDuration() {
        tm.setCountForwardBreakDuration(true);
        SettingsActivity a = open();
        // A count-forward duration is greyed: its value text and seek bar are disabled and the
        // text takes the disabled colour.
        assertGreyed(a, BREAK, R.id.breakDurationSeekBar, true);
        assertGreyed(a, WORK, R.id.workSessionDurationSeekBar, false);
        a.findViewById(R.id.workDurationCountForward).performClick();
        assertTrue(tm.isCountingForwardWork());
        assertGreyed(a, WORK, R.id.workSessionDurationSeekBar, true);
        a.findViewById(R.id.breakDurationCountForward).performClick();
        // The break box started checked, so this click turns count-forward off and enables the
        // break duration again.
        assertFalse(tm.isCountingForwardBreak());
        assertGreyed(a, BREAK, R.id.breakDurationSeekBar, false);
    }

    @Test
    public void changeWhileRunningWarnsAndRunningTaskKeepsItsDuration() {
        TaskListDao lists = new TaskListDao(Realm.getDefaultInstance());
        tm.startTimer(lists.addTask(lists.getDefaultListId(), false, "Read", ""));
        drag(open(), R.id.workSessionDurationSeekBar, 9);
        assertEquals(app.getString(R.string.New_value_take_effect_after_stop_current_task), ShadowToast.getTextOfLatestToast());
        assertEquals(10 * 60000, tm.getWorkSessionDuration());
        // The stored value changes at once, but the running timer keeps the 25 minutes it started
        // with until stopTimer.
        assertEquals(25 * 60000, tm.getCurrentWorkDuration());
        tm.stopTimer();
        assertEquals(10 * 60000, tm.getCurrentWorkDuration());
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static int keepOn(Activity a) {
        return a.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toggle(Activity a, int id, BooleanSupplier stored) {
        CheckBox box = a.findViewById(id);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(stored.getAsBoolean());
    }

    private static void drag(Activity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the helper calls it as the end
        // of a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static AlertDialog dialog(Activity a, int id) {
        a.findViewById(id).performClick();
        // Lets the click's posted work run so the dialog is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enter(AlertDialog dialog, String value, int button) {
        ((EditText) dialog.findViewById(R.id.valueEditText)).setText(value);
        dialog.getButton(button).performClick();
        // Runs what the button click posted, so the stored value and screen are updated before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertGreyed(Activity a, int valueId, int seekBarId, boolean greyed) {
        TextView value = a.findViewById(valueId);
        assertEquals(greyed, !value.isEnabled());
        assertEquals(greyed, !a.findViewById(seekBarId).isEnabled());
        assertEquals(greyed, value.getCurrentTextColor() == app.getColor(R.color.settings_disabled_property_value_font));
    }
}
