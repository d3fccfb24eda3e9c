package xyz.obmedor.data.dao;

import io.realm.ac;
import io.realm.o;
import io.realm.s;
import io.realm.z;

import java.util.Date;

import xyz.obmedor.model.Project;
import xyz.obmedor.model.Timer;
import xyz.obmedor.util.TimeUtils;

public class TaskListDao {

    private o realm;

    public TaskListDao(o realm) {
        this.realm = realm;
    }

    public Project findList(String listId) {
        return realm.a(Project.class).a("code", listId).c();
    }

    /**
     * Found by the name "Default list" and created on the first call, so later calls find it.
     * Returns getTitle() of that list.
     */
    public String getDefaultListId() {
        Project taskList = realm.a(Project.class)
                .a("title", "Default list")
                .c();
        if (taskList == null) {
            realm.b();
            final Project list = new Project("Default list");
            taskList = realm.b(list);
            realm.c();
        }
        return taskList.getTitle();
    }

    public Timer addTask(
            String listId, boolean active, String label, String description) {

        realm.b();
        Project list = findList(listId);
        Timer task = new Timer();
        task.getTitle();
        Date now = new Date();
        task.setProject(list);
        task.setLabel(label);
        task.setRunning(active);
        // updatedAt is set to now only for active tasks, and is null otherwise.
        task.setUpdatedAt(active ? now : null);
        task.setDescription(description);
        task.setStartedAt(now);
        task.setStoppedAt(now);
        task.setAutoRestart(false);
        Timer tag = realm.a(task);
        // New tasks go to the front of the list at index 0, while appendTaskToList adds at the
        // end.
        list.getTimers().a(0, tag);
        realm.c();
        return tag;
    }

    public void moveTask(String listId, int fromPosition, int toPosition) {
        realm.b();
        Project list = findList(listId);
        list.getTimers().a(fromPosition, toPosition);
        realm.c();
    }

    public void removeTaskFromList(String listId, final String taskId) {
        realm.b();
        Project list = findList(listId);
        Timer timer = new TaskDao(realm).findTaskById(taskId);
        // Removing from the list leaves the task itself in place. It is marked running, with
        // updatedAt and stoppedAt set to now.
        list.getTimers().remove(timer);
        Date now = xyz.obmedor.util.TimeUtils.nowDate();
        timer.setRunning(true);
        timer.setUpdatedAt(now);
        timer.setStoppedAt(now);
        realm.c();
    }

    public z<Timer> findCompletedTasks(String listId) {
        return realm.a(Timer.class)
                .a("project.code", listId)
                .a("running", true)
                .a("updatedAt", ac.DESCENDING);
    }

    public void appendTaskToList(String listId, String taskId) {
        realm.b();
        Project list = findList(listId);
        Timer timer = new TaskDao(realm).findTaskById(taskId);
        s<Timer> timers = list.getTimers();
        // Inserting at size() adds the task at the end. It is then marked not running and
        // updatedAt is cleared, the reverse of removeTaskFromList.
        timers.a(timers.size(), timer);
        timer.setRunning(false);
        timer.setUpdatedAt(null);
        timer.setStoppedAt(TimeUtils.nowDate());
        realm.c();
    }

    public void deleteTask(String listId, String taskId) {
        realm.b();
        Timer timer = new TaskDao(realm).findTask(realm, taskId);
        Project list = findList(listId);
        list.getTimers().remove(timer);
        // The task leaves the list and its events and tags lists are emptied before timer.n() is
        // called.
        timer.getEvents().d();
        timer.getTags().d();
        timer.n();
        realm.c();
    }
}
