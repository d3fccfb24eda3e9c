/*
 * Manages task lists (Project objects) and the ordered timers list that holds each list's tasks.
 * Taking a task out with removeTaskFromList sets its running flag and stamps updatedAt;
 * findCompletedTasks returns such tasks newest first, and appendTaskToList puts one back at the
 * end and clears both. Every write runs between beginTransaction and commitTransaction on the
 * constructor's Realm.
 */
package xyz.obmedor.data.dao;

import io.realm.Sort;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Date;

import xyz.obmedor.model.Project;
import xyz.obmedor.model.Timer;
import xyz.obmedor.util.TimeUtils;

public class TaskListDao {

    private Realm realm;

    public TaskListDao(Realm realm) {
        this.realm = realm;
    }

    public Project findList(String listId) {
        return realm.where(Project.class).equalTo("code", listId).findFirst();
    }

    /**
     * Looks the list up by title and creates it on first use; the title is returned, which is the
     * same constant on both paths.
     */
    public String getDefaultListId() {
        Project taskList = realm.where(Project.class)
                .equalTo("title", "Default list")
                .findFirst();
        if (taskList == null) {
            realm.beginTransaction();
            final Project list = new Project("Default list");
            taskList = realm.copyToRealmOrUpdate(list);
            realm.commitTransaction();
        }
        return taskList.getTitle();
    }

    public Timer addTask(
            String listId, boolean active, String label, String description) {

        realm.beginTransaction();
        Project list = findList(listId);
        Timer task = new Timer();
        task.getTitle();
        Date now = new Date();
        task.setProject(list);
        task.setLabel(label);
        task.setRunning(active);
        // updatedAt is now only for an active task and null otherwise; startedAt and stoppedAt
        // share one instant.
        task.setUpdatedAt(active ? now : null);
        task.setDescription(description);
        task.setStartedAt(now);
        task.setStoppedAt(now);
        task.setAutoRestart(false);
        Timer tag = realm.copyToRealm(task);
        // The managed copy from copyToRealm is inserted at index 0 so the new task heads the list,
        // and that copy is returned.
        list.getTimers().add(0, tag);
        realm.commitTransaction();
        return tag;
    }

    public void moveTask(String listId, int fromPosition, int toPosition) {
        realm.beginTransaction();
        Project list = findList(listId);
        list.getTimers().move(fromPosition, toPosition);
        realm.commitTransaction();
    }

    public void removeTaskFromList(String listId, final String taskId) {
        realm.beginTransaction();
        Project list = findList(listId);
        Timer timer = new TaskDao(realm).findTaskById(taskId);
        // remove only unlinks the task from this list; the Timer stays stored, flagged running
        // with updatedAt set, which orders findCompletedTasks.
        list.getTimers().remove(timer);
        Date now = xyz.obmedor.util.TimeUtils.nowDate();
        timer.setRunning(true);
        timer.setUpdatedAt(now);
        timer.setStoppedAt(now);
        realm.commitTransaction();
    }

    public RealmResults<Timer> findCompletedTasks(String listId) {
        // The project.code path filters on the linked list's code.
        return realm.where(Timer.class)
                .equalTo("project.code", listId)
                .equalTo("running", true)
                .findAllSorted("updatedAt", Sort.DESCENDING);
    }

    public void appendTaskToList(String listId, String taskId) {
        realm.beginTransaction();
        Project list = findList(listId);
        Timer timer = new TaskDao(realm).findTaskById(taskId);
        RealmList<Timer> timers = list.getTimers();
        // Adding at index size appends to the end; the three field writes reverse what
        // removeTaskFromList set.
        timers.add(timers.size(), timer);
        timer.setRunning(false);
        timer.setUpdatedAt(null);
        timer.setStoppedAt(TimeUtils.nowDate());
        realm.commitTransaction();
    }

    public void deleteTask(String listId, String taskId) {
        realm.beginTransaction();
        Timer timer = new TaskDao(realm).findTask(realm, taskId);
        Project list = findList(listId);
        list.getTimers().remove(timer);
        // The task leaves the list and its events and tags lists are emptied before timer.deleteFromRealm() is
        // called.
        timer.getEvents().deleteAllFromRealm();
        timer.getTags().deleteAllFromRealm();
        // The task is deleted last because its events and tags lists are reached through it, and a
        // deleted Realm object can no longer be read.
        timer.deleteFromRealm();
        realm.commitTransaction();
    }
}
