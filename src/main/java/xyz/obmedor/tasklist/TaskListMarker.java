package xyz.obmedor.tasklist;

/**
 * Marker interface implemented by the task list adapter.
 *
 * Package-private.
 */
interface TaskListMarker {
}
