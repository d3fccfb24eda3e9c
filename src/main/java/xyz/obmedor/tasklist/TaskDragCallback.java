package xyz.obmedor.tasklist;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Callback, representing the drag-n-drop events of the task list.
 *
 * This ItemTouchHelper.Callback implementation determines the allowance of drag
 * to completed and/or tasks, and invokes the {@link TaskMover#moveItem(TaskListAdapter.TaskViewHolder, int, int)} method
 * in order to mark the task as completed.
 *
 */
public class TaskDragCallback extends ItemTouchHelper.Callback {
    private TaskMover mover;

    public TaskDragCallback(TaskMover mover) {
        this.mover = mover;
    }

    // movement flags of the given holder
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Every holder in this list must be a TaskViewHolder; any other type fails this cast.
        TaskListAdapter.TaskViewHolder holder = (TaskListAdapter.TaskViewHolder) viewHolder;

        if (holder.isSectionOrHeader()) {
            // Section rows and date headers get zero for both flag sets.
            return makeMovementFlags(0, 0);
        } else {
            // drag: up | down, swipe: start | end
            return makeMovementFlags(3, 48);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // do nothing
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    // selection state of a holder changed; a non-zero action state means it is being dragged
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != 0) {
            if (viewHolder instanceof TaskItemTouchHolder) {
                TaskItemTouchHolder itemViewHolder = (TaskItemTouchHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        // The superclass is called for every action state, including zero.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The mover decides from the row types at both positions; its result is returned
        // unchanged.
        return mover.moveItem((TaskListAdapter.TaskViewHolder) source, source.getAdapterPosition(), target.getAdapterPosition());
    }

    // the holder is released after a drag
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Holders that do not implement TaskItemTouchHolder are released without a callback.
        if (viewHolder instanceof TaskItemTouchHolder) {
            TaskItemTouchHolder itemViewHolder = (TaskItemTouchHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
