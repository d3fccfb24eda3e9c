package xyz.obmedor.tasklist;

/**
 * Callback, invoked by TaskDragCallback, when an item should be marked as moved.
 *
 * Performs the move.
 *
 */
public interface TaskMover {
    /**
     * Returns false when a move between the row types at these positions is refused.
     */
    boolean moveItem(TaskListAdapter.TaskViewHolder taskViewHolder, int fromPos, int toPos);
}
