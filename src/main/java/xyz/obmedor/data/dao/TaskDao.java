/*
 * Reads and writes tasks (Timer), their reminder events (TimeEvent) and their subtasks (TimerTag)
 * in the Realm given to the constructor. Tasks are found by matching the id against the title
 * field, subtasks by their code field. Writes run either between beginTransaction and
 * commitTransaction or inside executeTransaction, whose callbacks use the Realm they are handed. A
 * task's tags list holds its subtasks in display order, which CheckListModel reads and moveSubtask
 * reorders.
 */
package xyz.obmedor.data.dao;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Date;

import xyz.obmedor.model.TimeEvent;
import xyz.obmedor.model.Timer;
import xyz.obmedor.model.TimerTag;

public class TaskDao {

    private Realm realm;

    public TaskDao(Realm realm) {
        this.realm = realm;
    }

    /**
     * Takes a Realm so a transaction callback can pass its own; findTaskById runs the same title
     * query on this object's Realm.
     */
    public Timer findTask(Realm realm, String taskId) {
        return realm.where(Timer.class).equalTo("title", taskId).findFirst();
    }

    public Timer findTaskById(String taskId) {
        return realm.where(Timer.class).equalTo("title", taskId).findFirst();
    }

    /**
     * Earliest pausedAt strictly after now among tasks whose running flag is false;
     * setReminderDate stores reminder times in pausedAt. Returns null when no task qualifies.
     */
    public Date findNextNotifyTime(Date now) {
        return realm.where(Timer.class)
                .equalTo("running", false)
                .greaterThan("pausedAt", now)
                .minimumDate("pausedAt");
    }

    public void setTaskTitle(String taskId, String title) {
        realm.beginTransaction();
        Timer timer = findTask(realm, taskId);
        // Each edit also stamps stoppedAt with the current time; setTaskNotes does the same.
        timer.setStoppedAt(new Date());
        timer.setLabel(title);
        realm.copyToRealmOrUpdate(timer);
        realm.commitTransaction();
    }

    public void setTaskNotes(String taskId, String notes) {
        realm.beginTransaction();
        Timer timer = findTask(realm, taskId);
        timer.setStoppedAt(new Date());
        timer.setDescription(notes);
        realm.copyToRealmOrUpdate(timer);
        realm.commitTransaction();
    }

    public void setReminderDate(final String taskId, final Date remindAt) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Timer timer = findTask(realm, taskId);
                // The reminder time goes into pausedAt, while setDueDate below writes resumedAt.
                timer.setPausedAt(remindAt);
                realm.copyToRealmOrUpdate(timer);
            }
        });
    }

    public void setDueDate(final String taskId, final Date dueDate) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Timer timer = findTask(realm, taskId);
                timer.setResumedAt(dueDate);
                realm.copyToRealmOrUpdate(timer);
            }
        });
    }

    /**
     * Builds one TimeEvent for the task, stores it, links it into the task's events list inside
     * the same transaction, and returns its id.
     */
    public String addReminder(String taskId,
                              String label,
                              Date remindAt,
                              boolean repeat,
                              int repeatUnit,
                              boolean allDay,
                              int repeatCount,
                              boolean repeatInfinitely) {
        realm.beginTransaction();

        Timer task = findTask(realm, taskId);
        final TimeEvent reminder = new TimeEvent(
                task, label, remindAt, repeat, repeatUnit, allDay, repeatCount, repeatInfinitely);
        realm.copyToRealm(reminder);
        task.getEvents().add(reminder);

        realm.commitTransaction();
        return reminder.getId();
    }

    public void deleteReminders(final String taskId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Timer task = findTask(realm, taskId);
                // deleteAllFromRealm removes the event objects themselves, not just their links in
                // the task's list.
                task.getEvents().deleteAllFromRealm();
            }
        });
    }

    public TimeEvent getReminder(String taskId) {
        Timer task = findTaskById(taskId);
        RealmList<TimeEvent> reminders = task.getEvents();
        // Picks the latest reminder: the largest dateTime among this task's events, then an
        // event with that value. A null maximum returns null.
        Date minDate = reminders.maxDate("dateTime");
        return minDate == null ? null :
            reminders.where()
            .equalTo("dateTime", minDate)
            .findFirst();
    }

    /**
     * Returns the task's own tags list; CheckListModel reads its size, items and order from it.
     */
    public RealmList<TimerTag> getSubtasks(String taskId) {
        Timer task = findTaskById(taskId);
        return task.getTags();
    }

    /**
     * The new subtask is appended to the end of the task's tags list, and the returned code is how
     * the checklist finds it later.
     */
    public String addSubtask(String taskId, final String label) {
        realm.beginTransaction();

        Timer task = findTask(realm, taskId);
        TimerTag canvas = new TimerTag(task, label);
        // The item added to the task is the one realm.a returns, not canvas. Its code is read
        // before realm.commitTransaction().
        TimerTag item = realm.copyToRealm(canvas);
        task.getTags().add(item);

        final String code = item.getCode();
        realm.commitTransaction();
        return code;
    }

    public TimerTag findSubtaskById(String code) {
        return realm.where(TimerTag.class).equalTo("code", code).findFirst();
    }

    public void setSubtaskTitle(String code, String title) {
        realm.beginTransaction();
        TimerTag tag = realm.where(TimerTag.class).equalTo("code", code).findFirst();
        // A missing code takes the realm.cancelTransaction() branch and sets nothing. setSubtaskCompleted does the
        // same.
        if (tag != null) {
            tag.setLabel(title);
            realm.commitTransaction();
        } else {
            realm.cancelTransaction();
        }
    }

    /**
     * Writes the active flag, which CheckListAdapter shows as a checked box with a struck-through,
     * dimmed title.
     */
    public void setSubtaskCompleted(String code, boolean completed) {
        realm.beginTransaction();
        TimerTag tag = realm.where(TimerTag.class).equalTo("code", code).findFirst();
        if (tag != null) {
            tag.setActive(completed);
            realm.commitTransaction();
        } else {
            realm.cancelTransaction();
        }
    }

    public void deleteSubtask(final String code) {
        realm.executeTransaction(new io.realm.Realm.Transaction() {
            @Override
            public void execute(io.realm.Realm realm) {
                // The owning task is reached through the tag's timer link.
                TimerTag findTag = findSubtaskById(code);
                Timer canvas = findTag.getTimer();
                RealmList<TimerTag> tags = canvas.getTags();
                int ix = 0;
                // Stops at the first tag whose code matches and removes only that list entry;
                // RealmList.remove unlinks the tag from the task without deleting the TimerTag
                // object.
                for (TimerTag tag : tags) {
                    if (tag.getCode().equals(code)) {
                        tags.remove(ix);
                        break;
                    }
                    ++ix;
                }
                realm.copyToRealmOrUpdate(canvas);
            }
        } );
    }

    public void moveSubtask(String taskId, int fromPosition, int toPosition) {
        realm.beginTransaction();
        Timer canvas = findTaskById(taskId);
        RealmList<TimerTag> tags = canvas.getTags();
        // RealmList.move shifts the items between the two positions: for a,b,c,d, move(0,2) gives
        // b,c,a,d.
        tags.move(fromPosition, toPosition);
        realm.commitTransaction();
    }

    /**
     * Needs pausedAt to equal lastAnchor exactly, so the Date from findNextNotifyTime selects
     * every non-running task due at that instant.
     */
    public RealmResults<Timer> findDueTasks(Date lastAnchor) {
        return realm.where(Timer.class)
                .equalTo("running", false)
                .equalTo("pausedAt", lastAnchor)
                .findAll();
    }

    /**
     * Counts tasks with running set to true across all projects, the flag
     * TaskListDao.removeTaskFromList sets; the long count is narrowed to int.
     */
    public int countCompleted() {
        return (int) realm.where(Timer.class)
                .equalTo("running", true)
                .count();
    }
}
