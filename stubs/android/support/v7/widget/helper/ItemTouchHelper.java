// Stand-in for the support library's ItemTouchHelper and its Callback: long press on a row starts
// a drag, moving over another row asks the callback to move.
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class ItemTouchHelper {
    static final ItemTouchUIUtilImpl.Lollipop UI = new ItemTouchUIUtilImpl.Lollipop();

    private final Callback callback;
    private final Runnable longPress = this::select;
    private RecyclerView list;
    private RecyclerView.ViewHolder pressed, selected, lastTarget;
    private float downX, downY;
    private int dragFlags, startTop;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        list = recyclerView;
        list.setItemTouchListener((view, event) -> touch(event));
    }

    private boolean touch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressed = under(downX, downY, null);
                list.removeCallbacks(longPress);
                if (pressed != null) {
                    list.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    drag(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                list.removeCallbacks(longPress);
                if (selected != null) {
                    RecyclerView.ViewHolder holder = selected;
                    selected = lastTarget = null;
                    // The row is let go at once, with clearView called right after release; the
                    // library first runs a recover animation that settles the row and calls
                    // clearView when it ends.
                    callback.onSelectedChanged(null, 0);
                    callback.clearView(list, holder);
                    return true;
                }
                break;
        }
        return selected != null;
    }

    private void select() {
        if (!callback.isLongPressDragEnabled()) {
            return;
        }
        dragFlags = callback.getMovementFlags(list, pressed) >> 16 & 0xff;
        if (dragFlags != 0) {
            selected = pressed;
            startTop = selected.itemView.getTop();
            ViewParent parent = list.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            callback.onSelectedChanged(selected, 2);
        }
    }

    private void drag(float x, float y) {
        View view = selected.itemView;
        // Up and down are bits 1 and 2 of the drag flags; the others go sideways.
        float dx = (dragFlags & ~3) == 0 ? 0 : x - downX;
        float dy = (dragFlags & 3) == 0 ? 0 : y - downY + startTop - view.getTop();
        // The offsetting Lollipop onDraw does not draw, so it takes no canvas.
        UI.onDraw(null, list, view, dx, dy, 2, true);
        RecyclerView.ViewHolder target = under(x, y, selected);
        if (target != null && target != lastTarget) {
            // The boolean from onMove is ignored here, whereas the library calls onMoved only when
            // onMove returns true.
            callback.onMove(list, selected, target);
        }
        lastTarget = target;
    }

    private RecyclerView.ViewHolder under(float x, float y, RecyclerView.ViewHolder skip) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if ((skip == null || child != skip.itemView) && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return list.getChildViewHolder(child);
            }
        }
        return null;
    }

    public abstract static class Callback {

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder);

        /** Movement flags: both sets at bits 0-7, swipe at bits 8-15, drag at bits 16-23. */
        public static int makeMovementFlags(int drag, int swipe) {
            return (drag | swipe) | swipe << 8 | drag << 16;
        }

        public abstract boolean isLongPressDragEnabled();

        public abstract boolean isItemViewSwipeEnabled();

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

        /**
         * Swipe is never handled in this stub: isItemViewSwipeEnabled and onSwiped are never
         * called, unlike the library, which swipes rows that have swipe flags.
         */
        public abstract void onSwiped(RecyclerView.ViewHolder holder, int direction);

        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            if (holder != null) {
                UI.onSelected(holder.itemView);
            }
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            UI.clearView(holder.itemView);
        }
    }
}
