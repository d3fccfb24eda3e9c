/*
 * Lets the user reorder checklist rows by long-press drag and forwards each step to an
 * ItemMoveListener. ItemTouchHelper calls onSelectedChanged when a drag starts, onMove as the row
 * passes others, and clearView when it ends. The dragged row is highlighted on start and restored
 * on end through Highlightable.
 */
package xyz.obmedor.checklist;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class CheckListSwipeCallback extends ItemTouchHelper.Callback {
    public CheckListSwipeCallback(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        CheckListAdapter.CheckListViewHolder listViewHolder = (CheckListAdapter.CheckListViewHolder) viewHolder;

        // Specify if item can be moved up or down or both
        int dragFlags = 3;
        // Swiping is turned off in isItemViewSwipeEnabled, so the swipe flags here start no swipe
        // from a gesture and onSwiped stays empty.
        return makeMovementFlags(dragFlags, 48);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Both holders' adapter positions are passed, and the listener's result tells
        // ItemTouchHelper whether the move was applied.
        return moveListener.onItemMove((CheckListAdapter.CheckListViewHolder) source, source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Do nothing
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Zero is ItemTouchHelper.ACTION_STATE_IDLE, which may come with a null holder; any other
        // state highlights the selected row.
        if (actionState != 0) {
            if (viewHolder instanceof Highlightable) {
                Highlightable highlightable = (Highlightable) viewHolder;
                highlightable.highlight();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // clearView runs once the drag is over, so every highlight from onSelectedChanged is
        // undone here.
        if (viewHolder instanceof Highlightable) {
            Highlightable highlightable = (Highlightable) viewHolder;
            highlightable.unhighlight();
        }
    }

    private ItemMoveListener moveListener;
}
