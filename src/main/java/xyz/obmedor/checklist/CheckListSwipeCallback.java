package xyz.obmedor.checklist;

import android.support.v7.widget.RecyclerView;

/**
 * Drag callback that sends each move step to ItemMoveListener and highlights the row while it is
 * held.
 */
public class CheckListSwipeCallback extends android.support.v7.widget.a.a.a_2 {
    public CheckListSwipeCallback(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        CheckListAdapter.CheckListViewHolder listViewHolder = (CheckListAdapter.CheckListViewHolder) viewHolder;

        // Specify if item can be moved up or down or both
        int dragFlags = 3;
        return b(dragFlags, 48);
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.w source, RecyclerView.w target) {
        // Both positions are read from the holders at each move step, and onItemMove's result is
        // returned unchanged.
        return moveListener.onItemMove((CheckListAdapter.CheckListViewHolder) source, source.e(), target.e());
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public void a(RecyclerView.w viewHolder, int direction) {
        // Do nothing
    }

    @Override
    public void b(RecyclerView.w viewHolder, int actionState) {
        // Any nonzero action state highlights the row.
        if (actionState != 0) {
            if (viewHolder instanceof Highlightable) {
                Highlightable highlightable = (Highlightable) viewHolder;
                highlightable.highlight();
            }
        }
        super.b(viewHolder, actionState);
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        super.d(recyclerView, viewHolder);

        // Runs after super.d for every Highlightable holder, whether or not it was highlighted.
        if (viewHolder instanceof Highlightable) {
            Highlightable highlightable = (Highlightable) viewHolder;
            highlightable.unhighlight();
        }
    }

    private ItemMoveListener moveListener;
}
