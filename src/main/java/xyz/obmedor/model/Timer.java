/*
 * Stores a timer in Realm. It is identified by its title, a random UUID set at construction, and
 * it owns lists of tags, labels and TimeEvent records plus an optional Project. totalDuration
 * computes elapsed time by walking the events in list order as consecutive pairs and passing each
 * pair to computeSegment. Active events follow the cyclic work/idle rules in cyclicDuration, and
 * other events follow linearDuration. currentState reads the event that TaskDao.getReminder
 * returns for this title and hands its settings to the static stateAt. stateAt, durationAt and
 * cyclePosition depend only on their arguments and the clock.
 */
package xyz.obmedor.model;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.TimerRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.util.AppUtils;
import xyz.obmedor.util.TimeUtils;

import java.util.Date;
import java.util.Iterator;

public class Timer extends RealmObject implements TimerRealmProxyInterface {

    /**
     * Serves as the identity: it starts as a UUID and is used by equals, hashCode and the TaskDao
     * lookup in currentState.
     */
    private String title;
    private String label;
    private String description;
    private boolean running;
    private boolean autoRestart;
    private Date startedAt;
    private Date stoppedAt;
    private Date pausedAt;
    private Date resumedAt;
    private int version;
    private RealmList<TimerTag> tags;
    private RealmList<TimeEvent> events;
    private RealmList<Label> labels;
    private Project project;
    private Date updatedAt;

    public Timer() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The generated title stays until a later setTitle replaces it.
        setTitle(AppUtils.randomUuid());
    }

    // Offset of the current moment inside one work + idle cycle
    public static long cyclePosition(long originTime, int workDuration,
                                     int idleDuration) {
        // Example: origin 10 000 ms ago, work 3 000 and idle 1 000 give a cycle of 4 000 and a
        // position of 10 000 % 4 000 = 2 000. stateAt reads that position as running when the last
        // state was RUNNING.
        long durationTodayMs = new Date().getTime() - originTime;
        // If both durations are 0, the cycle is 0 and the modulo below throws ArithmeticException.
        long cycle = workDuration + idleDuration;

        return durationTodayMs % cycle;
    }

    // Duration counted between an event and the one following it
    private long computeSegment(TimeEvent start, TimeEvent end) {
        // For the last event, end is null, and both helpers then measure up to the current time.
        return start.isActive() ?
                cyclicDuration(start, end) : linearDuration(start, end);
    }

    /**
     * Counts the time for one active event up to nextTevent's moment, or up to now when there is
     * no next event, following the flag rules below. Stop events count zero.
     */
    private long cyclicDuration(TimeEvent tevent, TimeEvent nextTevent) {
        long duration = 0;
        String type = tevent.getType();
        long originTime = tevent.getDateTime().getTime();

        if (type.equals("stop")) {
            return duration;
        }

        final boolean pausable = tevent.isPausable();
        final boolean resumable = tevent.isResumable();
        final int idleDuration = tevent.getPauseDuration();
        final int workDuration = tevent.getRunDuration();

        long now = TimeUtils.nowMillis();

        if (nextTevent != null) {
            String typeNext = nextTevent.getType();
            // The segment ends at the next event's timestamp instead of the current time.
            now = nextTevent.getDateTime().getTime();
        }

        // With both flags set, no automatic switching applies, so the plain start-to-next rule
        // from linearDuration is reused.
        if (resumable && pausable) {
            return linearDuration(tevent, nextTevent);
        }
        else if (pausable) {
            if (type.equals("start")) {
                return linearDuration(tevent, nextTevent);
            }

            // For a pausable-only pause, the first idleDuration ms of the pause count nothing and
            // only the excess counts. Example: idle 5 000 and 8 000 ms elapsed give 3 000.
            final long resultDuration = now - originTime;

            if (type.equals("pause")) {
                if (resultDuration <= idleDuration) {
                    return 0;
                }

                return resultDuration - idleDuration;
            }
        } else if (resumable) {
            if (type.equals("pause")) {
                return 0;
            }

            // For a resumable-only start, elapsed time is capped at workDuration. Example: work 5
            // 000 and 7 000 ms elapsed give 5 000. Pause events count zero.
            long rsult = now - originTime;

            if (type.equals("start")) {
                if (rsult > workDuration) {
                    rsult = workDuration;
                }

                return rsult;
            }
        } else {
            // With neither flag set, time alternates between work and idle phases in cycles of
            // workDuration + idleDuration. rounds counts whole cycles and diff holds the
            // remainder; both stay 0 when the cycle is 0.
            final long cycle = workDuration + idleDuration;
            long rounds = 0;
            long diff = 0;
            long resultDuration = now - originTime;

            if (cycle > 0) {
                rounds = resultDuration / cycle;
                diff = resultDuration % cycle;
            }

            if (type.equals("pause")) {
                if (resumable) {
                    return 0;
                }

                // For a pause origin, each cycle begins with idleDuration of idle time. Example:
                // work 3 000, idle 1 000 and 9 500 ms elapsed give rounds 2 and diff 1 500, so the
                // result is 2 × 3 000 + 1 500 − 1 000 = 6 500.
                if (resultDuration < idleDuration) {
                    return 0;
                }

                if (resultDuration <= cycle) {
                    return resultDuration - idleDuration; //отнимаем паузы
                }

                if (diff <= idleDuration) {
                    return rounds * workDuration;
                }

                return rounds * workDuration + diff - idleDuration;
            }

            if (type.equals("start")) {
                if (pausable) {
                    return resultDuration;
                }

                // For a start origin, each cycle begins with workDuration of counted time.
                // Example: work 3 000, idle 1 000 and 9 500 ms elapsed give rounds 2 and diff 1
                // 500 ≤ 3 000, so the result is 6 000 + 1 500 = 7 500.
                if (resultDuration < workDuration) {
                    return resultDuration;
                }

                if (resultDuration <= cycle) {
                    return workDuration;
                }

                if (diff <= workDuration) {
                    return rounds * workDuration + diff;
                }

                // When the remainder falls in the idle part, only the full work part of the
                // current cycle is added.
                return rounds * workDuration + workDuration;
            }
        }

        // Any combination not handled above, such as a type other than start, pause or stop,
        // counts zero.
        return 0;
    }

    /**
     * Counts only start events. The time runs to now when the start is the last event, or to the
     * next event's timestamp when that event is a stop or pause. Every other case, such as a start
     * followed by another start, yields 0.
     */
    private long linearDuration(TimeEvent tevent, TimeEvent nextTevent) {
        long duration = 0;
        long now = TimeUtils.nowMillis();

        String type = tevent.getType();

        if (type.equals("stop")
                || type.equals("pause")) {
            return duration;
        }

        if (type.equals("start")) {
            if (nextTevent == null) {
                return now - tevent.getDateTimeMillis();
            }

            String nextType = nextTevent.getType();

            if (nextType.equals("stop")
                    || nextType.equals("pause")) {
                return nextTevent.getDateTimeMillis() - tevent.getDateTimeMillis();
            }
        }

        return duration;
    }

    /**
     * Opens the default Realm, asks TaskDao for this timer's reminder event by title and closes
     * the Realm once the type has been read. With no event, the timer counts as stopped.
     */
    public State currentState() {
        Realm realm = Realm.getDefaultInstance();
        TaskDao taskDao = new TaskDao(realm);
        TimeEvent tevent = taskDao.getReminder(realmGet$title());

        if (tevent == null) {
            realm.close();
            return State.STOPPED;
        }

        final String type = tevent.getType();

        realm.close();

        if (type.equals("stop")) {
            return State.STOPPED;
        } else if (type.equals("pause")) {
            // An inactive event's type is taken directly as the state. Active events are
            // re-evaluated against their cycle settings and the current time.
            if (!tevent.isActive()) {
                return State.PAUSED;
            }

            long originTime = tevent.getDateTime().getTime();
            boolean pausable = tevent.isPausable();
            int workDuration = tevent.getRunDuration();
            boolean resumable = tevent.isResumable();
            int idleDuration = tevent.getPauseDuration();

            return stateAt(State.PAUSED, originTime, pausable, workDuration, resumable, idleDuration);
        } else if (type.equals("start")) {
            if (!tevent.isActive()) {
                return State.RUNNING;
            }

            long originTime = tevent.getDateTime().getTime();
            boolean pausable = tevent.isPausable();
            int workDuration = tevent.getRunDuration();
            boolean resumable = tevent.isResumable();
            int idleDuration = tevent.getPauseDuration();

            return stateAt(State.RUNNING, originTime, pausable, workDuration, resumable, idleDuration);
        }

        // Any event type other than stop, pause or start ends here.
        throw new RuntimeException("Doesn't implemented!");
    }

    /**
     * Works out the state at the current time from the last recorded state and the cycle settings,
     * without touching storage. STOPPED is final.
     */
    public static State stateAt(State lastState, long originTime, boolean pausable,
                                int workDuration, boolean resumable, int idleDuration) {
        if (lastState == State.STOPPED) {
            return State.STOPPED;
        }

        // With both flags set, the recorded state holds until a new event arrives.
        if (pausable && resumable) {
            return lastState;
        }

        long now = TimeUtils.nowMillis();
        long durationTodayMs = now - originTime;

        // Pausable-only: a pause lasts idleDuration ms, then the timer counts as running again,
        // and a run stays running. Example: idle 5 000 with 6 000 ms elapsed gives RUNNING.
        if (pausable) {
            if (lastState == State.RUNNING) {
                return State.RUNNING;
            } else if (lastState == State.PAUSED) {
                if (durationTodayMs < idleDuration) {
                    return State.PAUSED;
                }

                return State.RUNNING;
            }
        }

        // Resumable-only: a run lasts workDuration ms, then the timer counts as paused, and a
        // pause stays paused.
        if (resumable) {
            if (lastState == State.PAUSED) {
                return State.PAUSED;
            } else if (lastState == State.RUNNING) {
                if (durationTodayMs < workDuration) {
                    return State.RUNNING;
                }

                return State.PAUSED;
            }
        }

        // With neither flag set, the phase comes from the position within the work + idle cycle.
        // From RUNNING, positions below workDuration are running: work 3 000, idle 1 000 and
        // position 3 500 give PAUSED. From PAUSED, positions below idleDuration stay paused.
        long position = cyclePosition(originTime, workDuration, idleDuration);

        if (lastState == State.RUNNING) {
            if (position == 0) {
                return State.RUNNING;
            }

            if (position < workDuration) {
                return State.RUNNING;
            }

            if (position >= workDuration) {
                return State.PAUSED;
            }
        } else {
            if (position == 0) {
                return State.PAUSED;
            }

            if (position < idleDuration) {
                return State.PAUSED;
            }

            if (position >= idleDuration) {
                return State.RUNNING;
            }
        }

        throw new RuntimeException("Doesn't implemented!");
    }

    /**
     * Returns the time spent in the given state up to now, using the same flag rules as stateAt.
     * STOPPED gives 0.
     */
    public static long durationAt(State state, long originTime, boolean pausable,
                                  int workDuration, boolean resumable, int idleDuration) {
        long result = 0;

        if (state == State.STOPPED) {
            return result;
        }

        long now = TimeUtils.nowMillis();
        long durationTodayMs = now - originTime;

        if (pausable && resumable) {
            return durationTodayMs;
        }

        if (pausable) {
            if (state == State.RUNNING) {
                return durationTodayMs;
            }

            if (state == State.PAUSED) {
                // Pausable-only pause: once idleDuration has passed, the excess is returned.
                // Example: idle 5 000 and 8 000 ms elapsed give 3 000. Before that point, the full
                // elapsed time is returned.
                if (durationTodayMs > idleDuration) {
                    return durationTodayMs - idleDuration;
                }

                return durationTodayMs;
            }
        }

        if (resumable) {
            if (state == State.PAUSED) {
                return durationTodayMs;
            }

            if (state == State.RUNNING) {
                // Resumable-only run: past workDuration, the excess is returned. Example: work 5
                // 000 and 7 000 ms elapsed give 2 000.
                if (durationTodayMs > workDuration) {
                    return durationTodayMs - workDuration;
                }

                return durationTodayMs;
            }
        }

        // Holds the position within the cycle from cyclePosition, not the cycle length. It throws
        // ArithmeticException when both durations are 0.
        final long cycle = cyclePosition(originTime, workDuration, idleDuration);

        if (state == State.RUNNING) {
            if (cycle == 0) {
                return 0;
            }

            // For RUNNING, the result is the position inside the work part, or the time past the
            // work part once in idle. Example: work 3 000 and position 3 500 give 500.
            if (cycle < workDuration) {
                return cycle;
            }

            if (cycle >= workDuration) {
                return cycle - workDuration;
            }
        }

        // Any state other than RUNNING is measured against idleDuration in the same way.
        if (cycle == 0) {
            return 0;
        }

        if (cycle < idleDuration) {
            return cycle;
        }

        if (cycle >= idleDuration) {
            return cycle - idleDuration;
        }

        throw new RuntimeException("Doesn't implemented!");
    }

    /**
     * Returns the event whose dateTime equals the largest one in the list. It returns null when
     * there is no maximum date, for example on an empty list. When several events share that
     * moment, the first query match is returned.
     */
    public TimeEvent findLatestEvent() {
        RealmList<TimeEvent> events = getEvents();
        Date latestDate = events.maxDate("dateTime");

        if (latestDate == null) {
            return null;
        }

        return events.where().equalTo("dateTime", latestDate).findFirst();
    }

    // Sums the durations of consecutive event pairs
    public long totalDuration() {
        // Events are paired in list order, not sorted by date. An empty list never enters the loop
        // and yields 0.
        long duration = 0;

        RealmList<TimeEvent> events = getEvents();
        Iterator<TimeEvent> it = events.iterator();
        TimeEvent start = null;

        // The loop continues while an unpaired start remains, so the last event is paired with
        // null and measured to now. Example: events A, B, C give the segments (A,B), (B,C) and
        // (C,null).
        while (it.hasNext() || start != null) {
            TimeEvent end = null;

            if (start == null) {
                start = it.next();

                if (it.hasNext()) {
                    end = it.next();
                }
            } else if (it.hasNext()) {
                end = it.next();
            }

            duration += computeSegment(start, end);
            start = end;
        }

        return duration;
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public RealmList<TimeEvent> getEvents() {
        return realmGet$events();
    }

    public void setProject(Project project) {
        realmSet$project(project);
    }

    public RealmList<TimerTag> getTags() {
        return realmGet$tags();
    }

    public Date getPausedAt() {
        return realmGet$pausedAt();
    }

    public void setPausedAt(Date pausedAt) {
        realmSet$pausedAt(pausedAt);
    }

    public Date getResumedAt() {
        return realmGet$resumedAt();
    }

    public void setResumedAt(Date resumedAt) {
        realmSet$resumedAt(resumedAt);
    }

    public void setAutoRestart(boolean autoRestart) {
        realmSet$autoRestart(autoRestart);
    }

    public void setStartedAt(Date startedAt) {
        realmSet$startedAt(startedAt);
    }

    public void setStoppedAt(Date stoppedAt) {
        realmSet$stoppedAt(stoppedAt);
    }

    public boolean isRunning() {
        return realmGet$running();
    }

    public void setRunning(boolean running) {
        realmSet$running(running);
    }

    public String getTitle() {
        return realmGet$title();
    }

    /**
     * Writes the field directly. Every other setter in this class goes through a realmSet$
     * accessor.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return realmGet$label();
    }

    public void setLabel(String label) {
        realmSet$label(label);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    @Override
    public int realmGet$version() {
        return version;
    }

    @Override
    public void realmSet$version(int version) {
        this.version = version;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public boolean realmGet$running() {
        return running;
    }

    @Override
    public void realmSet$running(boolean running) {
        this.running = running;
    }

    @Override
    public boolean realmGet$autoRestart() {
        return autoRestart;
    }

    @Override
    public void realmSet$autoRestart(boolean autoRestart) {
        this.autoRestart = autoRestart;
    }

    @Override
    public Date realmGet$startedAt() {
        return startedAt;
    }

    @Override
    public void realmSet$startedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    @Override
    public Date realmGet$stoppedAt() {
        return stoppedAt;
    }

    @Override
    public void realmSet$stoppedAt(Date stoppedAt) {
        this.stoppedAt = stoppedAt;
    }

    @Override
    public Date realmGet$pausedAt() {
        return pausedAt;
    }

    @Override
    public void realmSet$pausedAt(Date pausedAt) {
        this.pausedAt = pausedAt;
    }

    @Override
    public Date realmGet$resumedAt() {
        return resumedAt;
    }

    @Override
    public void realmSet$resumedAt(Date resumedAt) {
        this.resumedAt = resumedAt;
    }

    @Override
    public RealmList realmGet$events() {
        return events;
    }

    @Override
    public RealmList realmGet$labels() {
        return labels;
    }

    @Override
    public Project realmGet$project() {
        return project;
    }

    @Override
    public void realmSet$project(Project project) {
        this.project = project;
    }

    @Override
    public RealmList realmGet$tags() {
        return tags;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!(o instanceof Timer))
            return false;

        Timer checkingTimer = (Timer) o;

        // Identity is the title, so two timers with the same title are equal even when their other
        // fields differ. A null title on this side throws NullPointerException.
        return this.realmGet$title().equals(checkingTimer.realmGet$title());
    }

    @Override
    public int hashCode() {
        return this.realmGet$title().hashCode();
    }

    /**
     * These are the results of currentState and stateAt. durationAt returns 0 for STOPPED.
     */
    public enum State {
        RUNNING, STOPPED, PAUSED;
    }
}
