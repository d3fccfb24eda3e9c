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
    private final List<ViewHolder> rows = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final ItemAnimator animator = new ItemAnimator();
    private Adapter adapter;
    private View.OnTouchListener touchListener;
    private boolean pending;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rows are bound on the next measure, as a real list binds them on layout. */
    public void setAdapter(Adapter adapter) {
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

    public ItemAnimator getItemAnimator() {
        return animator;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        pending = true;
        requestLayout();
    }

    /**
     * Only asks the parent to bring the row on screen, with no animated scroll, unlike the support
     * library's list.
     */
    public void smoothScrollToPosition(int position) {
        View row = getChildAt(position);
        if (row != null) {
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()));
        }
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? -1 : holder.getAdapterPosition();
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : rows) {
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
        int count = adapter.getItemCount();
        ViewHolder[] kept = new ViewHolder[count];
        List<ViewHolder> spare = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            ViewHolder holder = rows.get(i);
            if (holder != null && i < count && adapter.getItemViewType(i) == holder.type) {
                kept[i] = holder;
            } else if (holder != null) {
                spare.add(holder);
            }
        }
        rows.clear();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = kept[i];
            for (int j = 0; holder == null && j < spare.size(); j++) {
                if (spare.get(j).type == type) {
                    holder = spare.remove(j);
                }
            }
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.type = type;
            }
            holder.position = i;
            rows.add(holder);
            adapter.onBindViewHolder(holder, i, Collections.emptyList());
            if (getChildAt(i) != holder.itemView) {
                removeView(holder.itemView);
                addView(holder.itemView, i);
            }
        }
        for (ViewHolder holder : spare) {
            holder.position = -1;
        }
        removeViews(count, getChildCount() - count);
        Rect offsets = new Rect();
        State state = new State();
        // Decoration offsets become row margins here, while the support library applies them as
        // insets during layout.
        for (ViewHolder holder : rows) {
            offsets.setEmpty();
            for (ItemDecoration decoration : decorations) {
                decoration.getItemOffsets(offsets, holder.itemView, this, state);
            }
            ((MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
        }
        requestLayout();
    }

    public abstract static class Adapter {
        private RecyclerView list;
        private boolean stableIds;

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public void setHasStableIds(boolean hasStableIds) {
            stableIds = hasStableIds;
        }

        /**
         * Rebinds every row at once, unlike the support library, which only requests a layout and
         * rebinds on the next pass.
         */
        public final void notifyDataSetChanged() {
            if (list != null) {
                list.refresh();
            }
        }

        /**
         * Rebinds every row, not just the one at this position, and passes no payloads.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeChanged(int position, int count) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            if (list != null && position >= 0 && position <= list.rows.size()) {
                list.rows.add(position, null);
            }
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            if (list != null && list.has(position)) {
                list.rows.remove(position).position = -1;
            }
            notifyDataSetChanged();
        }

        public final void notifyItemMoved(int from, int to) {
            if (list != null && list.has(from) && list.has(to)) {
                list.rows.add(to, list.rows.remove(from));
            }
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = -1;
        private int type;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            return type;
        }
    }

    public abstract static class ItemDecoration {
        public abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state);
    }

    public static class State {
    }

    public static class ItemAnimator {
        private final long addDuration = 120;

        public long getAddDuration() {
            return addDuration;
        }
    }
}
