package xyz.obmedor.data.dao;

import io.realm.o;
import io.realm.s;
import io.realm.z;

import java.util.Date;

import xyz.obmedor.model.TimeEvent;
import xyz.obmedor.model.Timer;
import xyz.obmedor.model.TimerTag;

/**
 * Reads and writes tasks (Timer), their reminders (TimeEvent) and their subtasks (TimerTag).
 * Subtasks are looked up by their "id" field using the value the callers call code.
 */
public class TaskDao {

    private o realm;

    public TaskDao(o realm) {
        this.realm = realm;
    }

    /**
     * Same query as findTaskById, but on the realm passed in, so the callbacks below can use the
     * realm they are given.
     */
    public Timer findTask(o realm, String taskId) {
        return realm.a(Timer.class).a("title", taskId).c();
    }

    public Timer findTaskById(String taskId) {
        return realm.a(Timer.class).a("title", taskId).c();
    }

    public Date findNextNotifyTime(Date now) {
        return realm.a(Timer.class)
                .a("running", false)
                .b("pausedAt", now)
                .a("pausedAt");
    }

    public void setTaskTitle(String taskId, String title) {
        realm.b();
        Timer timer = findTask(realm, taskId);
        // Setting a title or notes also sets stoppedAt to the current time.
        timer.setStoppedAt(new Date());
        timer.setLabel(title);
        realm.b(timer);
        realm.c();
    }

    public void setTaskNotes(String taskId, String notes) {
        realm.b();
        Timer timer = findTask(realm, taskId);
        timer.setStoppedAt(new Date());
        timer.setDescription(notes);
        realm.b(timer);
        realm.c();
    }

    public void setReminderDate(final String taskId, final Date remindAt) {
        realm.a(new o.a() {
            @Override
            public void a(o realm) {
                Timer timer = findTask(realm, taskId);
                // The reminder date is stored in pausedAt, and setDueDate stores into resumedAt.
                timer.setPausedAt(remindAt);
                realm.b(timer);
            }
        });
    }

    public void setDueDate(final String taskId, final Date dueDate) {
        realm.a(new o.a() {
            @Override
            public void a(o realm) {
                Timer timer = findTask(realm, taskId);
                timer.setResumedAt(dueDate);
                realm.b(timer);
            }
        });
    }

    public String addReminder(String taskId,
                              String label,
                              Date remindAt,
                              boolean repeat,
                              int repeatUnit,
                              boolean allDay,
                              int repeatCount,
                              boolean repeatInfinitely) {
        realm.b();

        Timer task = findTask(realm, taskId);
        final TimeEvent reminder = new TimeEvent(
                task, label, remindAt, repeat, repeatUnit, allDay, repeatCount, repeatInfinitely);
        realm.a(reminder);
        task.getEvents().a(reminder);

        realm.c();
        return reminder.getId();
    }

    public void deleteReminders(final String taskId) {
        realm.a(new o.a() {
            @Override
            public void a(o realm) {
                Timer task = findTask(realm, taskId);
                task.getEvents().d();
            }
        });
    }

    public TimeEvent getReminder(String taskId) {
        Timer task = findTaskById(taskId);
        s<TimeEvent> reminders = task.getEvents();
        // Picks the latest reminder: the largest dateTime among this task's events, then an
        // event with that value. A null maximum returns null.
        Date minDate = reminders.a("dateTime");
        return minDate == null ? null :
            reminders.c()
            .a("dateTime", minDate)
            .c();
    }

    public s<TimerTag> getSubtasks(String taskId) {
        Timer task = findTaskById(taskId);
        // Returns the task's own tags list, which CheckListModel keeps as its items and reads
        // positions from.
        return task.getTags();
    }

    public String addSubtask(String taskId, final String label) {
        realm.b();

        Timer task = findTask(realm, taskId);
        TimerTag canvas = new TimerTag(task, label);
        // The item added to the task is the one realm.a returns, not canvas. Its code is read
        // before realm.c().
        TimerTag item = realm.a(canvas);
        task.getTags().a(item);

        final String code = item.getCode();
        realm.c();
        return code;
    }

    public TimerTag findSubtaskById(String code) {
        return realm.a(TimerTag.class).a("code", code).c();
    }

    public void setSubtaskTitle(String code, String title) {
        realm.b();
        TimerTag tag = realm.a(TimerTag.class).a("code", code).c();
        // A missing code takes the realm.d() branch and sets nothing. setSubtaskCompleted does the
        // same.
        if (tag != null) {
            tag.setLabel(title);
            realm.c();
        } else {
            realm.d();
        }
    }

    public void setSubtaskCompleted(String code, boolean completed) {
        realm.b();
        TimerTag tag = realm.a(TimerTag.class).a("code", code).c();
        if (tag != null) {
            // Completion is stored through setActive. The adapter reads it back with isActive for
            // strike-through and dimming.
            tag.setActive(completed);
            realm.c();
        } else {
            realm.d();
        }
    }

    public void deleteSubtask(final String code) {
        realm.a(new io.realm.o.a() {
            @Override
            public void a(io.realm.o realm) {
                TimerTag findTag = findSubtaskById(code);
                Timer canvas = findTag.getTimer();
                s<TimerTag> tags = canvas.getTags();
                int ix = 0;
                // Only the first tag with a matching code is removed, by its index, and the loop
                // stops there.
                for (TimerTag tag : tags) {
                    if (tag.getCode().equals(code)) {
                        tags.c(ix);
                        break;
                    }
                    ++ix;
                }
                realm.b(canvas);
            }
        } );
    }

    public void moveSubtask(String taskId, int fromPosition, int toPosition) {
        realm.b();
        Timer canvas = findTaskById(taskId);
        s<TimerTag> tags = canvas.getTags();
        // Both positions are indices into the task's tags, the same list the adapter shows.
        tags.a(fromPosition, toPosition);
        realm.c();
    }

    public z<Timer> findDueTasks(Date lastAnchor) {
        return realm.a(Timer.class)
                .a("running", false)
                .a("pausedAt", lastAnchor)
                .b();
    }

    public int countCompleted() {
        return (int) realm.a(Timer.class)
                .a("running", true)
                .a();
    }
}
