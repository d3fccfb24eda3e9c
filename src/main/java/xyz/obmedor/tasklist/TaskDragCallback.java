package xyz.obmedor.tasklist;

import android.support.v7.widget.RecyclerView;

/**
 * Callback, representing the drag-n-drop events of the task list.
 *
 * This ItemTouchHelper.Callback implementation determines the allowance of drag
 * to completed and/or tasks, and invokes the {@link TaskMover#moveItem(TaskListAdapter.TaskViewHolder, int, int)} method
 * in order to mark the task as completed.
 *
 */
public class TaskDragCallback extends android.support.v7.widget.a.a.a_2 {
    private TaskMover mover;

    public TaskDragCallback(TaskMover mover) {
        this.mover = mover;
    }

    // movement flags of the given holder
    @Override
    public int a(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        // Every holder in this list must be a TaskViewHolder; any other type fails this cast.
        TaskListAdapter.TaskViewHolder holder = (TaskListAdapter.TaskViewHolder) viewHolder;

        if (holder.isSectionOrHeader()) {
            // Section rows and date headers get zero for both flag sets.
            return b(0, 0);
        } else {
            // drag: up | down, swipe: start | end
            return b(3, 48);
        }
    }

    @Override
    public void a(RecyclerView.w viewHolder, int direction) {
        // do nothing
    }

    @Override
    public boolean a() {
        return true;
    }

    // selection state of a holder changed; a non-zero action state means it is being dragged
    @Override
    public void b(RecyclerView.w viewHolder, int actionState) {
        if (actionState != 0) {
            if (viewHolder instanceof TaskItemTouchHolder) {
                TaskItemTouchHolder itemViewHolder = (TaskItemTouchHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        // The superclass is called for every action state, including zero.
        super.b(viewHolder, actionState);
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.w source, RecyclerView.w target) {
        // The mover decides from the row types at both positions; its result is returned
        // unchanged.
        return mover.moveItem((TaskListAdapter.TaskViewHolder) source, source.e(), target.e());
    }

    // the holder is released after a drag
    @Override
    public void d(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        super.d(recyclerView, viewHolder);
        // Holders that do not implement TaskItemTouchHolder are released without a callback.
        if (viewHolder instanceof TaskItemTouchHolder) {
            TaskItemTouchHolder itemViewHolder = (TaskItemTouchHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
