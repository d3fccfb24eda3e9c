/*
 * Unit tests of the timer rules with a 25-minute work phase and a 5-minute break. Timer.stateAt
 * and Timer.durationAt project the last state to now; TaskDao.addReminder stores event sequences
 * whose sum totalDuration returns; TimerManager gives remaining time, progress and display time.
 * Times are minutes before now, and the two booleans say whether work and break time count forward
 * (FWD) or down (DOWN). near accepts results within one second. event stores one event, then calls
 * refreshAll so the shared TimerManager sees it.
 */
package xyz.obmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static xyz.obmedor.model.Timer.State.PAUSED;
import static xyz.obmedor.model.Timer.State.RUNNING;
import static xyz.obmedor.model.Timer.State.STOPPED;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.GregorianCalendar;

import io.realm.Realm;
import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.data.dao.TaskListDao;
import xyz.obmedor.model.Timer;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.util.TimeUtils;

public class TimerRulesTest extends AppTest {
    /**
     * Milliseconds per minute, plus the work and break lengths passed to every rule.
     */
    static final int MIN = 60000, WORK = 25 * MIN, IDLE = 5 * MIN;
    static final boolean FWD = true, DOWN = false;
    /**
     * Set once per test, so all events in a sequence are measured from the same now.
     */
    final long now = System.currentTimeMillis();

    @Test
    public void stateAtProjectsTheLastStateToNow() {
        assertEquals(STOPPED, stateAt(STOPPED, 100, DOWN, DOWN));
        assertEquals(RUNNING, stateAt(RUNNING, 100, FWD, FWD));
        assertEquals(RUNNING, stateAt(RUNNING, 100, FWD, DOWN));
        // Paused 3 minutes ago with a 5-minute break that counts down, the break is still on; at 6
        // minutes it has ended, so the state is RUNNING.
        assertEquals(PAUSED, stateAt(PAUSED, 3, FWD, DOWN));
        assertEquals(RUNNING, stateAt(PAUSED, 6, FWD, DOWN));
        // A break that counts forward never ends by itself.
        assertEquals(PAUSED, stateAt(PAUSED, 100, DOWN, FWD));
        // Work counting down ends after 25 minutes; with a forward break the timer then stays
        // PAUSED.
        assertEquals(PAUSED, stateAt(RUNNING, 26, DOWN, FWD));
        // both count down: the place in the work + break cycle decides
        assertEquals(PAUSED, stateAt(RUNNING, 26, DOWN, DOWN));
        // In a 30-minute cycle, minute 26 falls in the break and minute 31 is 1 minute into the
        // next work phase.
        assertEquals(RUNNING, stateAt(RUNNING, 31, DOWN, DOWN));
        assertEquals(RUNNING, stateAt(PAUSED, 6, DOWN, DOWN));
    }

    @Test
    public void durationAtGivesTheTimeInTheCurrentPhase() {
        near(0, durationAt(STOPPED, 10, DOWN, DOWN));
        near(40, durationAt(PAUSED, 40, FWD, FWD));
        // Paused 7 minutes ago: the 5-minute break is over, and the next work phase is 2 minutes
        // old.
        near(2, durationAt(PAUSED, 7, FWD, DOWN));
        near(2, durationAt(RUNNING, 27, DOWN, FWD));
        // 40 minutes after start: one 30-minute cycle is done and the next work phase is 10
        // minutes old.
        near(10, durationAt(RUNNING, 40, DOWN, DOWN));
        near(2, durationAt(PAUSED, 7, DOWN, DOWN));
    }

    @Test
    public void totalDurationFollowsTheEventRules() {
        // without auto change only start-to-pause/stop and start-to-now count
        near(5, spent(DOWN, DOWN, false, "start 10 pause 6 start 3 start 2 stop 1"));
        near(10, spent(FWD, FWD, true, "start 40 pause 30"));
        // with auto change and both counting down, the work part of each cycle counts
        near(0, spent(DOWN, DOWN, true, "stop 5"));
        near(25, spent(DOWN, DOWN, true, "start 27"));
        // 70 minutes: two full cycles give 50 minutes of work, plus 10 into the third cycle, total
        // 60.
        near(60, spent(DOWN, DOWN, true, "start 70"));
        // Paused 20 minutes ago: 5 minutes of break, then 15 of work.
        near(15, spent(DOWN, DOWN, true, "pause 20"));
        // Paused 70 minutes ago: break 5, work 25, break 5, work 25, break 5, then 5 more of work,
        // total 55.
        near(55, spent(DOWN, DOWN, true, "pause 70"));
        near(40, spent(FWD, DOWN, true, "start 40"));
        near(2, spent(FWD, DOWN, true, "pause 7"));
        // Work counts down and stops at 25 out of 30 minutes, and the forward break then never
        // ends.
        near(25, spent(DOWN, FWD, true, "start 30"));
        // With a forward break, a pause never turns back into work, so the total is 0.
        near(0, spent(DOWN, FWD, true, "pause 20"));
    }

    @Test
    public void timerManagerGivesRemainingTimeProgressAndDisplayTime() {
        TimerManager tm = tm();
        // With no task started, both values are the full work length.
        assertEquals(WORK, tm.getRemainingTime());
        assertEquals(WORK, tm.getDisplayTime());
        String id = task();
        event(id, "start", 30, DOWN, DOWN, false);
        // Without auto change, 30 minutes against a 25-minute countdown shows -5 and progress 120
        // (30/25).
        near(-5, tm.getDisplayTime());
        assertEquals(120, tm.getProgress(), 0.1);
        // 10 minutes into work with auto change: 15 minutes remain and progress is 40 (10/25).
        event(id, "start", 10, DOWN, DOWN, true);
        near(15, tm.getRemainingTime());
        assertEquals(40, tm.getProgress(), 0.1);
        event(id, "pause", 2, DOWN, DOWN, true);
        // Paused 2 minutes ago, so 3 minutes of the 5-minute break are shown; progress stays 40.
        near(3, tm.getDisplayTime());
        assertEquals(40, tm.getProgress(), 0.1);
        // With work counting forward, remaining is 0 and the display shows the 1.5 minutes
        // elapsed.
        event(id, "start", 1.5, FWD, DOWN, true);
        assertEquals(0, tm.getRemainingTime());
        near(1.5, tm.getDisplayTime());
        assertEquals(0, tm.getProgress(), 0);
        tm.setCountForwardWorkDuration(true);
        // After a stop with forward counting set, the display resets to WORK while remaining stays
        // 0.
        tm.stopTimer();
        assertEquals(0, tm.getRemainingTime());
        assertEquals(WORK, tm.getDisplayTime());
    }

    @Test
    public void isAfterDayTakesALaterYearAsALaterDay() {
        // An early-January day must count as after a late-December day of the previous year, even
        // though its day of the year is smaller.
        assertTrue(TimeUtils.isAfterDay(new GregorianCalendar(2025, 0, 2).getTime(), new GregorianCalendar(2024, 11, 30).getTime()));
    }

    private static Timer.State stateAt(Timer.State last, int minutesAgo, boolean work, boolean idle) {
        // The last change is placed minutesAgo before the current time, with the fixed WORK and
        // IDLE lengths.
        return Timer.stateAt(last, System.currentTimeMillis() - minutesAgo * MIN, work, WORK, idle, IDLE);
    }

    private static long durationAt(Timer.State state, int minutesAgo, boolean work, boolean idle) {
        return Timer.durationAt(state, System.currentTimeMillis() - minutesAgo * MIN, work, WORK, idle, IDLE);
    }

    private static void near(double minutes, double millis) {
        // Converts minutes to milliseconds and allows 1000 ms of drift.
        assertEquals(minutes * MIN, millis, 1000);
    }

    /** Events given as "type minutesAgo ..." on a new task; returns its total time. */
    private long spent(boolean work, boolean idle, boolean autoChange, String events) {
        String id = task();
        // Tokens come in pairs of event type and minutes ago; they are stored in the order
        // written.
        String[] parts = events.split(" ");
        for (int i = 0; i < parts.length; i += 2) {
            event(id, parts[i], Double.parseDouble(parts[i + 1]), work, idle, autoChange);
        }
        // Reads the total back from storage after every event is stored.
        return new TaskDao(Realm.getDefaultInstance()).findTaskById(id).totalDuration();
    }

    private TimerManager tm() {
        return TimerManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private String task() {
        tm();
        TaskListDao dao = new TaskListDao(Realm.getDefaultInstance());
        // getTitle on the added task gives the id that TaskDao looks up.
        return dao.addTask(dao.getDefaultListId(), false, "Task", "").getTitle();
    }

    private void event(String id, String type, double minutesAgo, boolean work, boolean idle, boolean autoChange) {
        // Each event is stored with the full timer settings and the autoChange flag.
        new TaskDao(Realm.getDefaultInstance()).addReminder(id, type, new Date(now - (long) (minutesAgo * MIN)),
                work, WORK, idle, IDLE, autoChange);
        // refreshAll makes the shared TimerManager pick up the new event before its getters are
        // checked.
        tm().refreshAll();
    }
}
