package xyz.obmedor.views;

/**
 * A screen part that may take the back press for itself, e.g. to clear a selection.
 */
public interface SelectionListener {
    /**
     * Returns true when the press was handled and default back handling must not run.
     */
    boolean handleBackPressed();
}
