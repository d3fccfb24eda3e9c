/*
 * Lets a row be marked while it is dragged and restored afterwards.
 */
package xyz.obmedor.checklist;

public interface Highlightable {
    void highlight();
    void unhighlight();
}
