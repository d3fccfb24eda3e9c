package xyz.obmedor.tasklist;

/**
 * Touch event handler for a View holder.
 *
 */
public interface TaskItemTouchHolder {

    /**
     * Called when a drag starts on this holder; onItemClear is called when it is released.
     */
    void onItemSelected();
    void onItemClear();
}
