/*
 * Presents the rows of a TaskList model in a RecyclerView and keeps that model, the view and the
 * TimerManager in step. getItemViewType maps each row to one of six ViewType constants,
 * createViewHolder inflates one layout per type, and bindViewHolder fills in the checkbox, title,
 * deadline and elapsed time for that type. Checkbox taps and drag drops (moveItem, called through
 * TaskDragCallback) first change the model, then report insertions, moves and removals worked out
 * from positions and row counts taken before and after the change. The selection is a list of task
 * ids shared by click handling, the drag hooks in TaskViewHolder and the delete methods. A
 * one-second ticker redraws the elapsed time of the last bound running or paused row until
 * cancelTicker is called.
 */
package xyz.obmedor.tasklist;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xyz.obmedor.R;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.data.dao.TaskListDao;
import xyz.obmedor.model.Timer;
import xyz.obmedor.util.AppUtils;
import xyz.obmedor.util.TimeUtils;

/**
 * Adapter implementation for a task list.
 *
 */
public class TaskListAdapter extends RecyclerView.Adapter implements TaskListMarker, TaskMover {
    /**
     * Colors are read once in the constructor, so later changes to the color resources are not
     * seen by this adapter.
     */
    private final int selectedItemColor;
    private final int itemBackgroundColor;
    private int regularTextColor;
    private int selectedTextColor;
    private int workColor;
    private final int breakColor;
    private final int deadlinePassedColor;
    private final int secondaryTextColor;

    /**
     * Last bound holder whose row was RUNNING or PAUSED; the ticker writes into it, and it is set
     * to null once the timer reports STOPPED or the running task is deleted.
     */
    private TaskViewHolder runningHolder;
    private final int initialState = 0;
    /**
     * Compared with the manager's state in refreshRunningState to decide whether to recolor; no
     * method here assigns it, so it stays STOPPED and every RUNNING or PAUSED state counts as
     * different.
     */
    private Timer.State taskState = Timer.State.STOPPED;

    private final Context context;
    private Realm realm;
    private TaskListListener listener;
    /**
     * Ids of the selected tasks, taken from ListItem.getTitle; selectTask keeps each id at most
     * once.
     */
    private List<String> selectedIds;

    private RecyclerView recyclerView;
    private TaskList taskList;

    /**
     * The ordinal of each constant is the int view type handed to RecyclerView, and
     * createViewHolder, isSectionOrHeader and the drag hooks turn it back with values()[...], so
     * the order of constants only needs to match within one run.
     */
    private enum ViewType {
        STOPPED_TASK,
        RUNNING_TASK,
        PAUSED_TASK,
        COMPLETED_SECTION,
        COMPLETED_TASK,
        DATE_HEADER
    }


    /**
     * Builds the TaskList model with a reference back to this adapter, loads colors and starts the
     * one-second ticker at once.
     */
    public TaskListAdapter(Context context, Realm realm, RecyclerView recyclerView, TaskListListener listener, boolean showCompleted) {
        super();

        this.context = context;
        this.recyclerView = recyclerView;

        this.realm = realm;
        // With stable ids off, getItemId returns the RecyclerView default instead of an id per
        // task.
        setHasStableIds(false);
        this.taskList = new TaskList(context, this.realm, showCompleted, this);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Assigned before the ticker starts, because each tick calls refreshRunningState, which
        // locks on taskManager.
        this.taskManager = TimerManager.getInstance(context);

        // 1000 ms interval, so the running row's elapsed time is rewritten once per second.
        this.ticker = new TickTimer(1000);
        ticker.start();

        this.listener = listener;

        selectedItemColor = AppUtils.getColor2(context, R.color.task_list_selected_item);
        itemBackgroundColor = AppUtils.getColor2(context,
                R.color.task_list_item_background);
        regularTextColor = AppUtils.getColor2(context,
                R.color.task_list_item_regular_text);
        selectedTextColor = AppUtils.getColor2(context,
                R.color.task_list_item_selected_text);
        workColor = AppUtils.getColor2(context, R.color.work_dark_color);
        breakColor = AppUtils.getColor2(context, R.color.break_dark_color);
        deadlinePassedColor = AppUtils.getColor2(context, R.color.deadline_passed_tet_color);
        secondaryTextColor = AppUtils.getColor2(context, R.color.secondary_text_color);

        selectedIds = new ArrayList<>();
    }

    /**
     * A countdown of 1,000,000,000 ms (about 11.6 days) used only for its periodic ticks; onFinish
     * does nothing, so ticking stops after that span or at cancelTicker.
     */
    private class TickTimer extends CountDownTimer {
        public TickTimer(long interval) {
            super(1000000000L, interval);
        }

        @Override
        public void onTick(long l) {
            refreshRunningState();
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Picks the elapsed-time text color for a timer state; any state other than RUNNING, STOPPED
     * or PAUSED throws.
     */
    private int colorForState(Timer.State state) {
        switch (state) {
            case RUNNING:
                return workColor;
            case STOPPED:
                return regularTextColor;
            case PAUSED:
                return breakColor;
            default:
                throw new RuntimeException("Doesn't implemented! " + state);
        }
    }

    /**
     * Starts the timer of the task found by id, then rebinds every row, because the started task
     * now gets the RUNNING_TASK view type and a different layout.
     */
    private void startTask(final View view, final String taskId) {
        TaskDao dao = new TaskDao(realm);
        Timer timer = dao.findTaskById(taskId);
        taskManager.startTimer(timer);
        notifyDataSetChanged();
        listener.onTaskStarted(taskId);
    }

    private void setDurationText(TextView elapsedTimeTextView, long elapsedMillis) {
        String duration = TimeUtils.formatDuration(elapsedMillis);
        elapsedTimeTextView.setText(duration);
    }

    /**
     * Position and count are read before the model changes, because the row moves once the model
     * is updated. A current running task is stopped first. When completed tasks are hidden, the
     * row is only removed. When they are shown, a higher count means a row appeared just above the
     * new position, e.g. count 4 to 5 with newPos 4 reports 3 as inserted. A drag (notify true)
     * reports a move so the dragged holder follows; a checkbox tap reports a removal and an
     * insertion, so the row is rebound with the completed layout.
     */
    private void setTaskCompleted(String taskId, boolean notify) {
        final int count = taskList.getItemCount();

        int pos = taskList.findPosition(taskId);
        String currentActionId = taskManager.getCurrentActionId();

        if (taskId.equals(currentActionId)) {
            taskManager.stopTimer();
        }

        taskList.deleteTask(taskId);
        // if not showing completed tasks, just remove from list
        if (!taskList.isShowCompleted()) {
            notifyItemRemoved(pos);
            listener.onTaskCompleted(taskId, true);
        } else {
            final int newPos = taskList.findPosition(taskId);
            if (taskList.getItemCount() != count) {
                notifyItemInserted(newPos - 1);
            }

            if (notify) {
                notifyItemMoved(pos, newPos);
            } else {
                notifyItemRemoved(pos);
                notifyItemInserted(newPos);
            }
            listener.onTaskCompleted(taskId, true);
        }


    }

    /**
     * Routes the holder to the binder for its view type; the view type decides which fields the
     * holder's layout provides.
     */
    private void bindByType(ViewType type, final ListItem item, final TaskViewHolder holder) {
        switch (type) {
            case PAUSED_TASK:
                bindPausedTask(holder, item);
                break;
            case RUNNING_TASK:
                bindRunningTask(holder, item);
                break;
            case STOPPED_TASK:
                bindStoppedTask(holder, item);
                break;
            case COMPLETED_TASK:
                bindCompletedTask(holder, item);
                break;
            case COMPLETED_SECTION:
                bindCompletedSection(holder, item);
                break;
            case DATE_HEADER:
                bindDateHeader(holder, item);
                break;
            default:
                break;
        }
    }

    /**
     * Only task rows get a background here; COMPLETED_SECTION and DATE_HEADER match no case and
     * are left unchanged. Completed rows keep their checkbox, name and time at half opacity
     * whether or not they are selected; only the drawable shows the selection.
     */
    private void applyBackground(TaskViewHolder holder, ViewType type, boolean selected) {
        View layoutView = holder.layoutView;
        switch (type) {
            case STOPPED_TASK:
            case RUNNING_TASK:
            case PAUSED_TASK:
                if (selected) {
                    layoutView.setBackgroundResource(R.drawable.android_elevation_template_selected);
                    layoutView.setAlpha(1);
                } else  {
                    layoutView.setBackgroundResource(R.drawable.android_elevation_template);
                    layoutView.setAlpha(1);
                }
                break;
            case COMPLETED_TASK:
                if (selected) {
                    layoutView.setBackgroundResource(R.drawable.android_elevation_template_selected);
                    holder.completedCheckBox.setAlpha(.5f);
                    holder.taskNameView.setAlpha(.5f);
                    holder.completedTimeView.setAlpha(.5f);
                } else {
                    layoutView.setBackgroundResource(R.drawable.android_elevation_template);
                    holder.completedCheckBox.setAlpha(.5f);
                    holder.taskNameView.setAlpha(.5f);
                    holder.completedTimeView.setAlpha(.5f);
                }
                break;

        }
    }

    /**
     * The getTitle value is the task id in all binders, while bindTitle shows getNote as the
     * visible name.
     */
    private void bindPausedTask(TaskViewHolder holder, ListItem item) {
        bindCheckBox(holder, item);
        bindTitle(holder, item);
        bindDeadline(holder, item);
        bindElapsedTime(holder, item);
        applyBackground(holder, ViewType.PAUSED_TASK, isSelected(item.getTitle()));
    }

    private void bindRunningTask(TaskViewHolder holder, ListItem item) {
        bindCheckBox(holder, item);
        bindTitle(holder, item);
        bindDeadline(holder, item);
        bindElapsedTime(holder, item);
        applyBackground(holder, ViewType.RUNNING_TASK, isSelected(item.getTitle()));
    }

    /**
     * Same steps as the other task binders; the COMPLETED_TASK type chooses the dimmed background
     * handling.
     */
    private void bindCompletedTask(TaskViewHolder holder, ListItem item) {
        bindCheckBox(holder, item);
        bindTitle(holder, item);
        bindDeadline(holder, item);
        bindElapsedTime(holder, item);
        applyBackground(holder, ViewType.COMPLETED_TASK, isSelected(item.getTitle()));
    }

    /**
     * Sets the header text; passing the view's own paint flags back leaves them as they are.
     */
    private void bindDateHeader(TaskViewHolder holder, ListItem item) {
        TextView sectionNameView = holder.sectionNameView;
        sectionNameView.setText(item.getText());
        sectionNameView.setPaintFlags(sectionNameView.getPaintFlags());
        applyBackground(holder, ViewType.DATE_HEADER, false);
    }

    /**
     * Reverses setTaskCompleted: records position and count, calls taskList.completeTask, reports
     * the row as moved and, when the count changed, reports the row just above the new position as
     * removed.
     */
    private void setTaskIncomplete(String taskId) {
        int originalPos = taskList.findPosition(taskId);
        int originalCount = taskList.getItemCount();

        taskList.completeTask(taskId);

        int newPos = taskList.findPosition(taskId);
        int newCount = taskList.getItemCount();

        notifyItemMoved(originalPos, newPos);
        if (newCount != originalCount) {
            notifyItemRemoved(newPos - 1);
        }

        listener.onTaskCompleted(taskId, false);
    }

    /**
     * Adds the underline with OR, so binding the same holder again keeps one underline flag
     * instead of piling them up.
     */
    private void bindCompletedSection(final TaskViewHolder holder, ListItem item) {
        TextView sectionNameView = holder.sectionNameView;
        sectionNameView.setText(item.getText());
        sectionNameView.setPaintFlags(sectionNameView.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        applyBackground(holder, ViewType.COMPLETED_SECTION, false);
    }

    /**
     * Only stopped rows get a run-button handler; it captures this bind's task id and starts that
     * task's timer.
     */
    private void bindStoppedTask(TaskViewHolder holder, ListItem item) {
        final String taskId = item.getTitle();

        bindCheckBox(holder, item);
        bindTitle(holder, item);
        bindDeadline(holder, item);
        bindElapsedTime(holder, item);

        holder.runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTask(v, taskId);
            }
        });
        applyBackground(holder, ViewType.STOPPED_TASK, isSelected(taskId));
    }

    /**
     * Linear search of the selection list, which is enough for small selections.
     */
    private boolean isSelected(String taskId) {
        return selectedIds.contains(taskId);
    }

    /**
     * Timestamps under one second show blank text: 999 gives 999 / 1000 == 0 and a blank, while
     * 1000 gives 1 and a formatted duration. The view is made visible in both cases, so a reused
     * holder never stays hidden.
     */
    private void bindElapsedTime(TaskViewHolder holder, ListItem item) {
        final TextView completedTimeView = holder.completedTimeView;

        long elapsed = item.getTimestamp();
        if (elapsed / 1000 == 0) {
            completedTimeView.setVisibility(View.VISIBLE);
            completedTimeView.setText("");
        } else {
            completedTimeView.setVisibility(View.VISIBLE);
            setDurationText(completedTimeView, elapsed);
        }

    }

    /**
     * A checked box calls setTaskCompleted without the move animation; an unchecked box calls
     * setTaskIncomplete; both use the id captured at this bind.
     */
    private void bindCheckBox(TaskViewHolder holder, ListItem item) {
        CheckBox checkBox = holder.completedCheckBox;
        final String taskId = item.getTitle();

        // detach the old listener before setting the checked state of a reused holder
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isCompleted());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTaskCompleted(taskId, false);
                } else {
                    setTaskIncomplete(taskId);
                }
            }
        });
    }

    /**
     * The strike-through flag is set or cleared on every bind because holders are reused; OR and
     * AND-NOT leave the other paint flags alone.
     */
    private void bindTitle(TaskViewHolder holder, ListItem item) {
        TextView mTaskView = holder.taskNameView;

        if (item.isCompleted()) {
            mTaskView.setPaintFlags(mTaskView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mTaskView.setPaintFlags(mTaskView.getPaintFlags()
                    & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
        mTaskView.setText(item.getNote());
    }

    /**
     * No date hides the deadline. A date counts as overdue only for tasks that are not completed
     * and when TimeUtils.isAfterDay(now, date) holds; those get the passed-deadline color.
     */
    private void bindDeadline(TaskViewHolder holder, ListItem item) {

        TextView deadlineView = holder.deadlineView;
        Date date = item.getDate();
        if (date == null) {
            deadlineView.setVisibility(View.GONE);
        } else {
            deadlineView.setVisibility(View.VISIBLE);

            if (!item.isCompleted() && TimeUtils.isAfterDay(new Date(), date)) {
                deadlineView.setTextColor(deadlinePassedColor);
            } else {
                deadlineView.setTextColor(secondaryTextColor);
            }
            deadlineView.setText(TimeUtils.describeDate(context, date));
        }
    }

    private LayoutInflater inflater;
    private TimerManager taskManager;
    private TickTimer ticker;


    /**
     * Elapsed time comes from the timer manager, not from the bound item, so the live row updates
     * each tick without a rebind.
     */
    private void updateRunningTime() {
        if (runningHolder != null) {
            String duration = TimeUtils.formatDuration(taskManager.getCurrentActionElapsed(realm));

            runningHolder.completedTimeView.setText(duration);
        }
    }

    // RecyclerView adapter methods

    // item count
    @Override
    public int getItemCount() {
        return taskList.getItemCount();
    }

    // view type of the item at the given position
    @Override
    public int getItemViewType(int position) {
        // Plain task rows are split by the Timer.State from getPriority into running, stopped and
        // paused types; other row kinds map one to one, and unknown kinds throw.
        ViewType type;
        ItemType rowType = taskList.getItemType(position);
        switch (rowType) {
            case TASK:
                Timer.State p = taskList.getItem(position).getPriority();
                switch (p) {
                    case RUNNING:
                        type = ViewType.RUNNING_TASK;
                        break;
                    case STOPPED:
                        type = ViewType.STOPPED_TASK;
                        break;
                    case PAUSED:
                        type = ViewType.PAUSED_TASK;
                        break;
                    default:
                        throw new RuntimeException("Doesn't implemented!");

                }
                break;
            case COMPLETED_SECTION:
                type = ViewType.COMPLETED_SECTION;
                break;
            case COMPLETED_TASK:
                type = ViewType.COMPLETED_TASK;
                break;
            case DATE_HEADER:
                type = ViewType.DATE_HEADER;
                break;
            default:
                throw new RuntimeException("Doesn't implemented!");
        }
        return type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflation by view type happens in createViewHolder.
        return createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TaskViewHolder)holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Payloads are ignored, so partial updates bind the whole row again.
        bindViewHolder((TaskViewHolder) holder, position, payloads);
    }

    // item id
    @Override
    public long getItemId(int position) {
        // Returns the RecyclerView default id.
        return super.getItemId(position);
    }

    /**
     * Called from TaskDragCallback.onMove; a true result lets ItemTouchHelper treat the move as
     * done. Task onto task reorders the model and reports the move. Task onto the completed area
     * completes it with a move animation and returns false when completed rows are hidden, since
     * the row was removed. A completed task onto a task or onto the section label makes it
     * incomplete. Any other pair, such as a header or a completed-to-completed drop, returns false
     * and changes nothing. The handled cases set dismissed so that onItemClear takes its release
     * branch.
     */
    @Override
    public boolean moveItem(TaskViewHolder holder, int fromPosition, int toPosition) {
        String taskId = taskList.getItem(fromPosition).getTitle();
        ItemType origin = taskList.getItemType(fromPosition);
        ItemType target = taskList.getItemType(toPosition);

        boolean finish = true;
        if (origin == ItemType.TASK && target == ItemType.TASK) {
            finish = true;
            holder.dismissed = true;
            taskList.moveTask(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } else if (origin == ItemType.TASK && (target == ItemType.COMPLETED_SECTION || target == ItemType.COMPLETED_TASK)) {
            setTaskCompleted(taskId, true);
            holder.dismissed = true;
            finish = taskList.isShowCompleted();
        } else if (origin == ItemType.COMPLETED_TASK && (target == ItemType.TASK || target == ItemType.COMPLETED_SECTION)) {
            setTaskIncomplete(taskId);
            holder.dismissed = true;
        } else {
            finish = false;
        }


        return finish;
    }

    /**
     * Skips ids already present, so the list never holds the same id twice.
     */
    public void selectTask(String taskId) {
        if (!selectedIds.contains(taskId)) {
            selectedIds.add(taskId);
        }
    }

    public void deselectTask(String id) {
        selectedIds.remove(id);
    }

    /**
     * Holds the views of one row; a field is null when the inflated layout has no view with that
     * id.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder implements TaskItemTouchHolder {

        /**
         * Set in bindViewHolder only for rows that are not text rows.
         */
        private String taskId;
        /**
         * Set to false when a drag starts and to true by moveItem once a drop changed the list;
         * onItemClear reads it to tell a bare long press from a finished move.
         */
        private boolean dismissed = false;

        public View layoutView;
        public View completeContainer;
        public CheckBox completedCheckBox;
        public TextView taskNameView;
        public TextView deadlineView;
        public TextView completedTimeView;
        public ImageButton runButton;
        public TextView sectionNameView;

        public TaskViewHolder(View view) {
            super(view);

            layoutView = view.findViewById(R.id.layoutView);

            // Only layouts that contain this container get the handler; tapping it toggles the
            // checkbox, which fires the checkbox listener set in bindCheckBox.
            completeContainer = view.findViewById(R.id.completeCheckBoxContainer);
            if (completeContainer != null) {
                completeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        completedCheckBox.setChecked(!completedCheckBox.isChecked());
                    }
                });
            }

            this.completedCheckBox = (CheckBox) view.findViewById(R.id.completedCheckBox);
            this.taskNameView = (TextView) view.findViewById(R.id.taskNameTextView);
            this.deadlineView = (TextView) view.findViewById(R.id.deadlineTextView);
            this.completedTimeView = (TextView) view.findViewById(R.id.completedTimeTextView);
            this.runButton = (ImageButton) view.findViewById(R.id.runButton);
            this.sectionNameView = (TextView) view.findViewById(R.id.sectionNameTextView);
        }

        /**
         * TaskDragCallback uses this to give section labels and date headers no drag or swipe
         * flags.
         */
        public boolean isSectionOrHeader() {
            ViewType type = ViewType.values()[getItemViewType()];
            return type == ViewType.COMPLETED_SECTION || type == ViewType.DATE_HEADER;
        }

        /**
         * Runs when ItemTouchHelper picks up the row: adds its id to the selection, draws header
         * and section rows as unselected and task rows by their selection, dims the row to 0.8
         * opacity and resets dismissed.
         */
        @Override
        public void onItemSelected() {
            selectTask(taskId);

            ViewType type = ViewType.values()[getItemViewType()];
            switch (type) {
                case DATE_HEADER:
                case COMPLETED_SECTION:
                    applyBackground(this, type, false);
                    break;
                default:

                    applyBackground(this, type, isSelected(taskId));
            }
            layoutView.setAlpha(0.8f);
            dismissed = false;
        }

        /**
         * Runs when the row is released. With no accepted move, the press becomes a selection: the
         * listener is told and the row rebound. After a move, the selection is copied and then
         * cleared, and the label row at getTaskCount, this row and each previously selected row
         * are rebound in a posted Runnable, which runs only after the current call returns.
         */
        @Override
        public void onItemClear() {
            ViewType type = ViewType.values()[getItemViewType()];
            if (!dismissed) {
                selectTask(taskId);
                listener.onTaskSelected(taskId);
                removeTask(taskId);

                dismissed = false;
            } else {
                final List<String> previous = new ArrayList<>(getSelectedIds());
                clearSelection();

                dismissed = false;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        int taskCount = taskList.getTaskCount();
                        TaskListAdapter.this.notifyItemChanged(taskCount);
                        removeTask(taskId);

                        for (String id : previous) {
                            removeTask(id);


                        }
                    }
                });

                listener.onListChanged();
            }
            layoutView.setAlpha(1.0f);
        }
    }


    /**
     * Despite removing nothing, this only rebinds the row of the given id; a negative position,
     * used when the id is absent, is skipped.
     */
    public void removeTask(String id) {
        int pos = taskList.findPosition(id);

        if (pos >= 0) {
            notifyItemChanged(pos);
        }

    }


    /**
     * Negative when the id is not in the list; callers check for -1 or for values below zero.
     */
    public int positionOf(String id) {
        return taskList.findPosition(id);
    }

    /**
     * Position taskCount (the label) changes, and the completed rows from taskCount + 1 are
     * inserted when shown and removed when hidden, e.g. from 5 on with four tasks.
     */
    public void setShowCompleted(boolean showCompleted) {
        taskList.setShowCompleted(showCompleted);
        int taskCount = taskList.getTaskCount();
        notifyItemChanged(taskCount);
        for (int i = 0; i < taskList.getCompletedCount(); i++) {
            if (showCompleted) {
                notifyItemInserted(taskCount + 1 + i);
            } else {
                // Each removal moves the later rows up, so the same index is reported once per
                // completed row.
                notifyItemRemoved(taskCount + 1);
            }
        }
    }

    /**
     * Reloads the model without any notify call; reloadTasks is the separate full rebind.
     */
    public  void clearTasks() {
        taskList.reload();
    }

    /**
     * Stops the one-second CountDownTimer; until then it keeps calling refreshRunningState.
     */
    public void cancelTicker() {
        ticker.cancel();
    }

    public void reloadTasks() {
        notifyDataSetChanged();
    }

    /**
     * Only reports the insertion; the model must already hold the new row at that position.
     */
    public void setInsertPosition(int position) {
        notifyItemInserted(position);
    }

    public ListItem getItem(int position) {
        return taskList.getItem(position);
    }

    /**
     * Locks on taskManager, the same lock used by deleteSelectedTasks, so the running holder is
     * not changed while tasks are being deleted. A STOPPED state drops the running holder; any
     * other state rewrites its elapsed time and recolors it.
     */
    public void refreshRunningState() {
        synchronized (taskManager) {

            Timer.State newState = taskManager.getCurrentState();
            if (newState == Timer.State.STOPPED) {
                runningHolder = null;
            } else {
                updateRunningTime();

                if (taskState != newState) {
                    if (runningHolder != null) {
                        int color = colorForState(newState);
                        runningHolder.completedTimeView.setTextColor(color);
                    }
                }
            }
        }
    }

    /**
     * Receives the adapter's events: clicks, starts, completions, selection changes and list
     * changes.
     */
    public interface TaskListListener {
        void onListChanged();
        void onItemClicked(int position);

        void onTaskStarted(String taskId);
        void onTaskCompleted(String taskId, boolean completed);

        void onTaskSelected(String taskId);
        void onTaskDeselected(String taskId);
    }



    /**
     * Returns whether completed tasks are shown, taken straight from the model.
     */
    public boolean hasTasks() {
        return taskList.isShowCompleted();
    }

    /**
     * Decodes the ordinal from getItemViewType and inflates the matching layout without attaching
     * it to the parent.
     */
    public TaskViewHolder createViewHolder(ViewGroup parent, int viewType) {
        ViewType type = ViewType.values()[viewType];
        View view = null;
        switch (type) {
            case RUNNING_TASK:
                view = inflater.inflate(R.layout.task_list_item___running, parent, false);
                break;
            case STOPPED_TASK:
                view = inflater.inflate(R.layout.task_list_item___stopped, parent, false);
                break;
            case PAUSED_TASK:
                view = inflater.inflate(R.layout.task_list_item___paused, parent, false);
                break;
            case COMPLETED_SECTION:
                view = inflater.inflate(R.layout.task_list_item___completed_section, parent, false);
                break;
            case DATE_HEADER:
                view = inflater.inflate(R.layout.task_list_item___date_header, parent, false);
                break;
            case COMPLETED_TASK:
                view = inflater.inflate(R.layout.task_list_item___completed_task, parent, false);
                break;
            default:
                throw new RuntimeException("Doesn't implemented! " + type);
        }

        return new TaskViewHolder(view);
    }

    /**
     * Records the task id for task rows, binds by type and, for running or paused rows, makes this
     * holder the one the ticker updates, so the last bound such row receives the ticks.
     */
    public void bindViewHolder(final TaskViewHolder holder, final int position) {
        ListItem item = taskList.getItem(position);
        final ViewType type = ViewType.values()[holder.getItemViewType()];
        if (!item.isText()) {
            holder.taskId = item.getTitle();
        }
        bindByType(type, item, holder);
        boolean running = type == ViewType.PAUSED_TASK || type == ViewType.RUNNING_TASK;
        if (running) {
            runningHolder = holder;
            refreshRunningState();
        }

        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at click time, so the handler follows the holder's most recent
                // bind.
                String taskId = holder.taskId;
                if (type != ViewType.DATE_HEADER) {
                    if (type == ViewType.COMPLETED_SECTION) {
                        // deleteSelected empties the selection, so a tap on the section label
                        // always falls through to onItemClicked below.
                        deleteSelected();
                    }

                    if (hasSelection()) {
                        if (isSelected(taskId)) {
                            deselectTask(taskId);
                            listener.onTaskDeselected(taskId);

                        } else {

                            selectTask(taskId);
                            listener.onTaskSelected(taskId);
                        }

                        removeTask(taskId);
                    } else {
                        // Uses the holder's current adapter position, which stays right after
                        // moves that did not rebind this row.
                        listener.onItemClicked(holder.getAdapterPosition());
                    }
                }
            }
        });
    }

    public void bindViewHolder(final TaskViewHolder holder, final int position, List<Object> payloads) {
        bindViewHolder(holder, position);
    }


    /**
     * Returns the live list, not a copy; deleteSelected and deleteSelectedTasks empty it in place,
     * and onItemClear copies it before clearing.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }


    /**
     * Empties the selection one id at a time and rebinds each row that is still present so its
     * selected background goes; no task data changes.
     */
    public void deleteSelected() {
        if (hasSelection()) {
            List<String> ids = getSelectedIds();
            while (!ids.isEmpty()) {
                String id = ids.get(0);
                ids.remove(0);
                int pos = positionOf(id);
                if (pos != -1) {
                    notifyItemChanged(pos);
                }
            }
        }
    }

    public void clearSelection() {
        selectedIds.clear();
    }

    public void deleteSelectedTasks() {
        if (hasSelection()) {
            synchronized (taskManager) {

                // Deletions go to the DAO's default list id.
                TaskListDao taskListDao = new TaskListDao(realm);

                String listId = taskListDao.getDefaultListId();
                List<String> ids = getSelectedIds();

                String currentTaskId = taskManager.getCurrentActionId();
                // A selected task whose timer is running is stopped first, and the running holder
                // is dropped so the ticker no longer writes to that row.
                if (currentTaskId != null && ids.contains(currentTaskId)) {
                    taskManager.stopTimer();
                    runningHolder = null;
                }
                while (!ids.isEmpty()) {
                    // Counts are compared per deletion: a drop of more than one row, e.g. 10 to 8,
                    // means the header above went too, and pos is handled before pos - 1.
                    int count = taskList.getItemCount();
                    String id = ids.get(0);
                    int pos = positionOf(id);

                    // The model is reloaded after each deletion so the next positionOf and count
                    // match the rows already reported.
                    taskListDao.deleteTask(listId, id);
                    taskList.reload();

                    int newCount = taskList.getItemCount();

                    ids.remove(0);
                    if (pos != -1) {
                        notifyItemRemoved(pos);

                        if (newCount < count - 1) {
                            notifyItemRemoved(pos - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * True while at least one id is selected; click handling switches to toggling selection in
     * that case.
     */
    public boolean hasSelection() {
        return !selectedIds.isEmpty();
    }


}
