// Stand-in for the support library's RecyclerView (android.support.v7.widget.RecyclerView): a
// LinearLayout holding one row per adapter item; every notify re-reads the adapter and rebinds the rows.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private final List<w> rows = new ArrayList<>();
    private final List<g> decorations = new ArrayList<>();
    private final e animator = new e();
    private a adapter;
    private View.OnTouchListener touchListener;
    private boolean pending;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rows are bound on the next measure, as a real list binds them on layout. */
    public void setAdapter(a adapter) {
        this.adapter = adapter;
        adapter.list = this;
        rows.clear();
        removeAllViews();
        pending = true;
        requestLayout();
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        setOrientation(manager.orientation);
    }

    public e getItemAnimator() {
        return animator;
    }

    public void a(g decoration) {
        decorations.add(decoration);
        pending = true;
        requestLayout();
    }

    public void c(int position) {
        View row = getChildAt(position);
        if (row != null) {
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()));
        }
    }

    public int f(View child) {
        w holder = getChildViewHolder(child);
        return holder == null ? -1 : holder.e();
    }

    public w getChildViewHolder(View child) {
        for (w holder : rows) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (pending && adapter != null) {
            pending = false;
            refresh();
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    /** Gets every touch event first; returning true takes the gesture from the rows. */
    public void setItemTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchListener != null && touchListener.onTouch(this, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener == null) {
            return super.onTouchEvent(event);
        }
        touchListener.onTouch(this, event);
        return true;
    }

    private boolean has(int position) {
        return position >= 0 && position < rows.size();
    }

    /** Keeps each holder at its position when its view type still fits, else reuses one of that type. */
    private void refresh() {
        int count = adapter.a();
        w[] kept = new w[count];
        List<w> spare = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            w holder = rows.get(i);
            if (holder != null && i < count && adapter.a(i) == holder.type) {
                kept[i] = holder;
            } else if (holder != null) {
                spare.add(holder);
            }
        }
        rows.clear();
        for (int i = 0; i < count; i++) {
            int type = adapter.a(i);
            w holder = kept[i];
            for (int j = 0; holder == null && j < spare.size(); j++) {
                if (spare.get(j).type == type) {
                    holder = spare.remove(j);
                }
            }
            if (holder == null) {
                holder = adapter.a(this, type);
                holder.type = type;
            }
            holder.position = i;
            rows.add(holder);
            adapter.a(holder, i, Collections.emptyList());
            if (getChildAt(i) != holder.itemView) {
                removeView(holder.itemView);
                addView(holder.itemView, i);
            }
        }
        for (w holder : spare) {
            holder.position = -1;
        }
        removeViews(count, getChildCount() - count);
        Rect offsets = new Rect();
        t state = new t();
        for (w holder : rows) {
            offsets.setEmpty();
            for (g decoration : decorations) {
                decoration.a(offsets, holder.itemView, this, state);
            }
            ((MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
        }
        requestLayout();
    }

    public abstract static class a {
        private RecyclerView list;
        private boolean stableIds;

        public abstract int a();

        public int a(int position) {
            return 0;
        }

        public long b(int position) {
            return -1;
        }

        public abstract w a(ViewGroup parent, int viewType);

        public abstract void a(w holder, int position);

        public void a(w holder, int position, List<Object> payloads) {
            a(holder, position);
        }

        public void a(boolean hasStableIds) {
            stableIds = hasStableIds;
        }

        public final void d() {
            if (list != null) {
                list.refresh();
            }
        }

        public final void c(int position) {
            d();
        }

        public final void b(int position, int count) {
            d();
        }

        public final void d(int position) {
            if (list != null && position >= 0 && position <= list.rows.size()) {
                list.rows.add(position, null);
            }
            d();
        }

        public final void e(int position) {
            if (list != null && list.has(position)) {
                list.rows.remove(position).position = -1;
            }
            d();
        }

        public final void a(int from, int to) {
            if (list != null && list.has(from) && list.has(to)) {
                list.rows.add(to, list.rows.remove(from));
            }
            d();
        }
    }

    public abstract static class w {
        public final View itemView;
        private int position = -1;
        private int type;

        public w(View itemView) {
            this.itemView = itemView;
        }

        public final int e() {
            return position;
        }

        public final int h() {
            return type;
        }
    }

    public abstract static class g {
        public abstract void a(Rect outRect, View view, RecyclerView parent, t state);
    }

    public static class t {
    }

    public static class e {
        private final long addDuration = 120;

        public long f() {
            return addDuration;
        }
    }
}
