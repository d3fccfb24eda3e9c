/*
 * Shows one task's subtasks as RecyclerView rows, each with a completion checkbox, a title and a
 * delete button, and writes each row action back through CheckListModel. Counting and binding read
 * the model by position. The check, delete and drag handlers find items by code, write the change,
 * then notify the adapter so the row is rebound, removed or moved. Drag steps arrive through
 * ItemMoveListener from CheckListSwipeCallback.
 */
package xyz.obmedor.checklist;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import io.realm.Realm;

import java.util.List;

import xyz.obmedor.R;
import xyz.obmedor.model.TimerTag;
import xyz.obmedor.util.AppUtils;

public class CheckListAdapter
        extends RecyclerView.Adapter
        implements ModelListener, ItemMoveListener {

    /**
     * The model must exist before any adapter callback runs, since getItemCount and binding both
     * read it; selectedColor is resolved once here and is what highlight paints.
     */
    public CheckListAdapter(Context context,
                            Realm realm,
                            String listId,
                            RecyclerView recyclerView,
                            ItemActionListener listener) {

        this.recyclerView = recyclerView;
        this.realm = realm;

        // Stable ids are off and getItemId falls back to the base adapter, so RecyclerView tracks
        // rows only by position and each notify call must pass the current position.
        setHasStableIds(false);

        model = new CheckListModel(context, this.realm, listId, this);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.listener = listener;

        regularColor = AppUtils.getColor2(context, R.color.check_list_regular_item);
        selectedColor = AppUtils.getColor2(context, R.color.check_list_selected_item);
    }

    /**
     * onCheckChanged is called only after the new completion state has been written to the model
     * and the row has been rebound.
     */
    public interface ItemActionListener {
        void onItemClicked(String timerId, int position);
        void onCheckChanged(String timerId, boolean completed);
    }

    public class CheckListViewHolder
            extends RecyclerView.ViewHolder
            implements Highlightable {

        public CheckListViewHolder(View view) {
            super(view);

            layoutView = view.findViewById(R.id.layoutView);
            checkBoxContainer = view.findViewById(R.id.completeCheckBoxContainer);
            // The lookup may return null, hence the guard; toggling the box fires the listener set
            // in bindCheckBox, so a container tap and a direct tap take the same path.
            if (checkBoxContainer != null) {
                // If we just click on the container, we want to toggle status of the checkBox.
                checkBoxContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            }
            // checkBox is assigned after the container listener is created, which works because
            // the click reads the field only when it happens.
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            titleView = (TextView) view.findViewById(R.id.titleTextView);
            deleteButton = (ImageButton) view.findViewById(R.id.deleteButton);
        }

        // Sets highlight state (used when dragging)
        @Override
        public void highlight() {
            layoutView.setAlpha(0.8f);
            layoutView.setBackgroundColor(selectedColor);
        }

        @Override
        public void unhighlight() {
            layoutView.setAlpha(1.0f);
            // Zero is a fully transparent color, so unhighlight clears the drag background rather
            // than painting regularColor.
            layoutView.setBackgroundColor(0);
        }

        /**
         * Code of the item last bound to this holder; bindRow sets it and the row click reads it,
         * so a recycled holder reports its current item.
         */
        private String taskId;
        public View layoutView;
        public View checkBoxContainer;
        public CheckBox checkBox;
        public TextView titleView;
        public ImageButton deleteButton;
    }

    private void bindItem(final CheckListViewHolder holder, final TimerTag timer) {
        bindCheckBox(holder, timer);
        bindTitle(holder, timer);
        bindDeleteButton(holder, timer);
    }

    private void bindCheckBox(final CheckListViewHolder holder, final TimerTag timer) {
        CheckBox checkBox = holder.checkBox;
        final String code = timer.getCode();

        // The listener is removed before setChecked so restoring a recycled row's state does not
        // fire the old listener and write a stale value to the model.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(timer.isActive());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The completion is stored first, then removeItem rebinds the row from the model
                // so strike-through and dimming follow the new state, then the host is told.
                model.setCompleted(code, isChecked);
                removeItem(code);
                listener.onCheckChanged(code, isChecked);
            }
        });
    }

    private void bindDeleteButton(final CheckListViewHolder holder, final TimerTag timer) {
        ImageButton deleteButton = holder.deleteButton;
        final String code = timer.getCode();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read before model.remove because after deletion indexOf no
                // longer finds the code and returns -1.
                int position = positionOf(code);
                model.remove(code);
                CheckListAdapter.this.notifyItemRemoved(position);
            }
        });
    }

    private void bindTitle(final CheckListViewHolder holder, final TimerTag timer) {
        TextView titleView = holder.titleView;

        // Only the strike-through bit is set or cleared, keeping other paint flags; both branches
        // are needed because a recycled view keeps the flag from its last item.
        if (timer.isActive()) {
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        titleView.setText(timer.getLabel());
    }

    /* RecyclerView.a overrides */

    @Override
    public int getItemCount() {
        return model.count();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((CheckListViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Payloads are ignored, so every partial update does a full rebind.
        bindRowWithPayloads((CheckListViewHolder) holder, position, payloads);
    }

    /**
     * Calls notifyItemChanged at the item's current position so the row rebinds; nothing leaves
     * the list, and a code that is not found (-1) does nothing.
     */
    public void removeItem(String code) {
        int position = model.indexOf(code);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /* ItemMoveListener impl */

    @Override
    public boolean onItemMove(CheckListViewHolder holder, int fromPosition, int toPosition) {
        // The stored order changes first, so later binds by position see it; returning true tells
        // ItemTouchHelper the move was applied. Example: a drag from 0 to 2 turns a,b,c into
        // b,c,a.
        model.move(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public int positionOf(String code) {
        return model.indexOf(code);
    }

    @Override
    public long getItemId(int position) {
        // Returns the base adapter's value, RecyclerView.NO_ID, in line with
        // setHasStableIds(false).
        return super.getItemId(position);
    }

    /* Customizable methods */

    public CheckListViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.check_list_item, parent, false);
        CheckListViewHolder vh = new CheckListViewHolder(v);
        return vh;
    }

    public void bindRow(final CheckListViewHolder holder, int position) {
        final TimerTag timer = model.getItem(position);
        holder.taskId = timer.getCode();
        bindItem(holder, timer);

        // taskId and getAdapterPosition are read at click time, so the reported position follows
        // moves; getAdapterPosition gives RecyclerView.NO_POSITION while an update is pending.
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String taskId = holder.taskId;
                listener.onItemClicked(taskId, holder.getAdapterPosition());
            }
        });

        TextView titleView = holder.titleView;
        // Active items are dimmed to 0.4 alpha as well as struck through by bindTitle.
        if (timer.isActive()) {
            titleView.setAlpha(0.4f);
        } else {
            titleView.setAlpha(1.0f);
        }
    }

    public void bindRowWithPayloads(CheckListViewHolder holder, int position, List<Object> payloads) {
        bindRow(holder, position);
    }

    /* Data */

    private LayoutInflater inflater;
    private CheckListModel model;
    private io.realm.Realm realm;
    private RecyclerView recyclerView;
    private final int regularColor;
    private final int selectedColor;

    private ItemActionListener listener;

    private final int anchor = 0;
}
