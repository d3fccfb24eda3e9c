/*
 * Receives a drag step's source holder and positions, returning whether the move was applied.
 */
package xyz.obmedor.checklist;

public interface ItemMoveListener {
    boolean onItemMove(final CheckListAdapter.CheckListViewHolder holder,
                       final int fromPosition,
                       final int toPosition);
}
