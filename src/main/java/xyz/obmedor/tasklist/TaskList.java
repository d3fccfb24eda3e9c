package xyz.obmedor.tasklist;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xyz.obmedor.R;
import xyz.obmedor.data.dao.TaskListDao;
import xyz.obmedor.model.Timer;
import xyz.obmedor.util.AppUtils;
import xyz.obmedor.util.TimeUtils;

/**
 * Flat row model for the task list. Active tasks come first, then one completed label row. Only
 * when showCompleted is set do completed tasks follow, with a date header row before each day
 * group. Example: 3 tasks and 3 completed over two days give rows 0-2 tasks, 3 label, 4 header,
 * 5-6 completed, 7 header, 8 completed.
 */
class TaskList {

    private Context context;
    private boolean showCompleted;
    private Realm realm;
    private RealmList<Timer> tasks;
    private RealmResults<Timer> completedTasks;
    private String showCompletedLabel;
    private String completedLabel;
    private TaskListMarker listener;
    private List<DateSection> sections;

    public TaskList(Context context, Realm realm, boolean showCompleted, TaskListMarker listener) {
        this.showCompletedLabel = AppUtils.getString2(context, R.string.SHOW_COMPLETED_TASKS);
        this.completedLabel = AppUtils.getString2(context, R.string.COMPLETED_TASKS);
        this.realm = realm;
        this.context = context;
        this.listener = listener;
        this.showCompleted = showCompleted;
        TaskListDao dao = new TaskListDao(realm);
        String listId = dao.getDefaultListId();
        this.tasks = dao.findList(listId).getTimers();
        this.completedTasks = dao.findCompletedTasks(listId);
        rebuildSections();

        // Keeps completedTasks and sections in step with the live results, so rowAt and
        // getItemCount stay consistent after the data changes.
        this.completedTasks.addChangeListener(new RealmChangeListener<RealmResults<Timer>>() {
            @Override
            public void onChange(RealmResults<Timer> timers) {
                TaskList.this.completedTasks = timers;
                rebuildSections();
            }
        });

    }

    /**
     * Maps an adapter position to its row kind. Throws for a position past the label when
     * completed tasks are hidden, or when there are no sections.
     */
    private RowPosition rowAt(int position) {
        RowPosition rowPosition = new RowPosition();
        rowPosition.rowPosition = position;
        final int taskCount = tasks.size();
        // first section (tasks)
        if (taskCount > 0 && position < taskCount) {
            rowPosition.type = ItemType.TASK;
            rowPosition.task = tasks.get(position);
            rowPosition.index = position;
        } else if (position == taskCount) {
            // completed label
            rowPosition.type = ItemType.COMPLETED_SECTION;
            rowPosition.index = position;
            rowPosition.rowPosition = position;
        } else {
            // completed section
            if (!showCompleted) {
                throw new RuntimeException("Can't find task in position: " + position);
            }
            // A section's header row is sectionPosition + position + count, since count headers
            // come before it. The loop keeps the last section whose header is at or before the
            // position.
            DateSection previousSection = null;
            final int sectionPosition = taskCount + 1;
            for (DateSection section : sections) {
                if ((section.position + sectionPosition + section.count) > position) {
                    break;
                }
                previousSection = section;
            }
            if (previousSection == null) {
                throw new RuntimeException("Can't find task in position: " + position);
            }
            if (previousSection.position + sectionPosition + previousSection.count == position) {
                // date header
                rowPosition.type = ItemType.DATE_HEADER;
                rowPosition.index = previousSection.position;
                rowPosition.rowPosition = position;
                rowPosition.section = previousSection;
            } else {
                rowPosition.type = ItemType.COMPLETED_TASK;
                rowPosition.rowPosition = position;
                // Removes the label offset and the count + 1 headers up to and including this
                // section's. Example: row 8 in the section (position 2, count 1) with
                // sectionPosition 4 gives index 2.
                rowPosition.index = position - sectionPosition - (previousSection.count + 1);
                rowPosition.task = completedTasks.get(rowPosition.index);
            }
        }
        return rowPosition;
    }

    /**
     * Basically groups tasks by their update date without time
     */
    private void rebuildSections() {
        sections = new ArrayList<>();
        int i = 0;
        Date prevDate = null, date = null;
        for (Timer task : completedTasks) {
            Date updatedAt = task.getUpdatedAt();
            if (updatedAt != null) {
                date = TimeUtils.startOfDay(updatedAt);
            } else {
                date = null;
            }
            // Only adjacent tasks on the same day share a section. A task with no update date
            // starts its own section, and so does the task after it.
            if (prevDate == null || !prevDate.equals(date)) {
                prevDate = date;
                // position is the index of the group's first task; count is the number of headers
                // already added.
                sections.add(new DateSection(date, i, sections.size()));
            } else {
                date = prevDate;
            }
            i++;
        }
    }

    public ItemType getItemType(int pos) {
        RowPosition row = rowAt(pos);
        return row.type;
    }

    /**
     * Refetches only the completed tasks and rebuilds sections; tasks stays the list obtained in
     * the constructor.
     */
    public void reload() {
        TaskListDao dao = new TaskListDao(realm);
        completedTasks = dao.findCompletedTasks(dao.getDefaultListId());
        rebuildSections();
    }

    /**
     * Every change made through the DAO is followed by reload, so completedTasks and sections
     * match it.
     */
    public void moveTask(int fromPosition, int toPosition) {
        TaskListDao dao = new TaskListDao(realm);
        dao.moveTask(dao.getDefaultListId(), fromPosition, toPosition);
        reload();
    }

    public void deleteTask(String label) {
        TaskListDao dao = new TaskListDao(realm);
        dao.removeTaskFromList(dao.getDefaultListId(), label);
        reload();
    }

    /**
     * Only flips the flag. Sections are kept current either way, so rowAt and getItemCount switch
     * at once.
     */
    public void setShowCompleted(boolean showCompleted) {
        this.showCompleted = showCompleted;
    }

    public ListItem getItem(int position) {
        RowPosition row = rowAt(position);
        ListItem item;
        switch (row.type) {
            case COMPLETED_TASK:
                item = ListItem.ofTask(row.task);
                break;
            case COMPLETED_SECTION:
                // The label row reads as a heading while completed tasks show, and as a prompt to
                // show them otherwise.
                item = showCompleted ? ListItem.ofText(completedLabel) : ListItem.ofText(showCompletedLabel);
                break;
            case DATE_HEADER:
                item = ListItem.ofText(TimeUtils.describeDate(context, row.section.date).toUpperCase());
                break;
            case TASK:
                item = ListItem.ofTask(row.task);
                break;
            default:
                throw new RuntimeException("List item type doesn't implemented: " + row.type);
        }
        return item;
    }

    public void completeTask(String label) {
        TaskListDao dao = new TaskListDao(realm);
        dao.appendTaskToList(dao.getDefaultListId(), label);
        reload();
    }

    public boolean isShowCompleted() {
        return showCompleted;
    }

    /**
     * Example: 3 tasks and 3 completed over two days give 1 + 3 + 3 + 2 = 9 rows, or 4 when
     * hidden.
     */
    public int getItemCount() {
        return showCompleted ?
                /* completed label */
                (1 + tasks.size() + completedTasks.size() + sections.size())
                :
                /* completed label */
                1 + tasks.size();
    }

    /**
     * Returns the row of the first task whose title equals label, checking active tasks before
     * completed ones, or -1 if none matches. Completed rows are computed as if shown, whatever
     * showCompleted is.
     */
    public int findPosition(String label) {
        int i = 0;
        for (Timer task : tasks) {
            if (task.getTitle().equals(label)) {
                return i;
            }
            i++;
        }
        i = 0;
        for (Timer task : completedTasks) {
            if (task.getTitle().equals(label)) {
                DateSection section = null;
                // Sections are in ascending position, so this ends on the last one starting at or
                // before i.
                for (DateSection s : sections) {
                    section = s.position > i ? section : s;
                }
                /* +1 for completed label and +1 for section */
                final int taskCount = getTaskCount();
                // Example: completed index 2 in the section with count 1, with 3 tasks, gives 3 +
                // 1 + 2 + 2 = 8, matching rowAt.
                return taskCount + 1 + i + (section != null ? section.count + 1 : 0);
            }
            i++;
        }
        return -1;
    }

    public int getTaskCount() {
        return tasks.size();
    }

    /**
     * Includes header rows, so this is the row count below the label when shown.
     */
    public int getCompletedCount() {
        return completedTasks.size() + sections.size();
    }

    /**
     * index is the position in tasks for TASK, in completedTasks for COMPLETED_TASK, the section's
     * first task index for DATE_HEADER, and the row itself for COMPLETED_SECTION.
     */
    class RowPosition {
        public DateSection section;
        public int index;
        public Timer task;
        public ItemType type;
        public int rowPosition;
    }

    /**
     * date is a start of day or null. position is the index in completedTasks of the group's first
     * task. count is the number of groups before it.
     */
    class DateSection {

        public DateSection(Date date, int position, int count) {
            this.date = date;
            this.position = position;
            this.count = count;
        }

        public Date date;
        public int position;
        public int count;
    }
}
