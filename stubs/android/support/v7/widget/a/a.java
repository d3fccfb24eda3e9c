// Stand-in for the support library's ItemTouchHelper and its Callback (android.support.v7.widget.a.a,
// a.a_2): long press on a row starts a drag, moving over another row asks the callback to move.
package android.support.v7.widget.a;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class a {
    static final c.c_2 UI = new c.c_2();

    private final a_2 callback;
    private final Runnable longPress = this::select;
    private RecyclerView list;
    private RecyclerView.w pressed, selected, lastTarget;
    private float downX, downY;
    private int dragFlags, startTop;

    public a(a_2 callback) {
        this.callback = callback;
    }

    public void a(RecyclerView recyclerView) {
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
                    RecyclerView.w holder = selected;
                    selected = lastTarget = null;
                    callback.b(null, 0);
                    callback.d(list, holder);
                    return true;
                }
                break;
        }
        return selected != null;
    }

    private void select() {
        if (!callback.a()) {
            return;
        }
        dragFlags = callback.a(list, pressed) >> 16 & 0xff;
        if (dragFlags != 0) {
            selected = pressed;
            startTop = selected.itemView.getTop();
            ViewParent parent = list.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            callback.b(selected, 2);
        }
    }

    private void drag(float x, float y) {
        View view = selected.itemView;
        // Up and down are bits 1 and 2 of the drag flags; the others go sideways.
        float dx = (dragFlags & ~3) == 0 ? 0 : x - downX;
        float dy = (dragFlags & 3) == 0 ? 0 : y - downY + startTop - view.getTop();
        // The offsetting c_2 pass does not draw, so it takes no canvas.
        UI.a(null, list, view, dx, dy, 2, true);
        RecyclerView.w target = under(x, y, selected);
        if (target != null && target != lastTarget) {
            callback.b(list, selected, target);
        }
        lastTarget = target;
    }

    private RecyclerView.w under(float x, float y, RecyclerView.w skip) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if ((skip == null || child != skip.itemView) && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return list.getChildViewHolder(child);
            }
        }
        return null;
    }

    public abstract static class a_2 {

        public abstract int a(RecyclerView recyclerView, RecyclerView.w holder);

        /** Movement flags: both sets at bits 0-7, swipe at bits 8-15, drag at bits 16-23. */
        public static int b(int drag, int swipe) {
            return (drag | swipe) | swipe << 8 | drag << 16;
        }

        public abstract boolean a();

        public abstract boolean b();

        public abstract boolean b(RecyclerView recyclerView, RecyclerView.w source, RecyclerView.w target);

        public abstract void a(RecyclerView.w holder, int direction);

        public void b(RecyclerView.w holder, int actionState) {
            if (holder != null) {
                UI.b(holder.itemView);
            }
        }

        public void d(RecyclerView recyclerView, RecyclerView.w holder) {
            UI.a(holder.itemView);
        }
    }
}
