package xyz.obmedor.tasklist;

/**
 * Row kinds produced by TaskList.rowAt; getItem maps each one to a ListItem.
 */
enum ItemType {
    COMPLETED_SECTION,
    COMPLETED_TASK,
    TASK,
    DATE_HEADER
}
