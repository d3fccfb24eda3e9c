/*
 * Shows the tasks of the default Realm list in a RecyclerView through TaskListAdapter, and lets
 * the user add tasks from a text field, open them, and select several rows for deletion. The
 * adapter's selection drives the whole screen: the action bar title and home button, the delete
 * and search menu items, and what back and home do. The selection survives recreation as a JSON
 * array in the instance Bundle. Each change to the list recounts the Realm lists to choose between
 * the list and an empty-state tagline. The Realm is opened in onAttach, shared with the adapter
 * and every TaskListDao made here, and closed in onDestroy. The host activity receives task events
 * through FragmentListener.
 */
package xyz.obmedor.views;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import xyz.obmedor.R;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.data.dao.TaskListDao;
import xyz.obmedor.model.Timer;
import xyz.obmedor.tasklist.ListItem;
import xyz.obmedor.tasklist.TaskDragCallback;
import xyz.obmedor.tasklist.TaskListAdapter;
import xyz.obmedor.util.AppUtils;

public class TaskListFragment extends Fragment implements TaskListAdapter.TaskListListener, SelectionListener {

    private Realm realm;
    private TaskDao taskRepository;

    private FragmentListener listener;
    private RecyclerView taskList;
    private ItemTouchHelper itemTouchHelper;
    private View emptyLayout;
    private ImageView taglineImage;
    private TextView taglineText;
    /**
     * Set true by onCreateView and cleared after the first onStart plays the tagline animation, so
     * later starts only make the tagline views visible.
     */
    private boolean animateTagline;
    private EditText newTaskEditText;
    private ImageButton addButton;
    private TaskListAdapter adapter;
    private TimerManager timerManager;
    private Vibrator vibrator;

    /**
     * The host activity must implement this, since onAttach throws when the context does not.
     */
    public interface FragmentListener {
        void onTaskStateChanged(final String taskId, final boolean fromList);

        void openTask(final String taskId);

        void createTask(String name);

        void onSelectionDeleted();
    }

    /**
     * With a selection, home/up is enabled and the title becomes the Selected string, a space,
     * then the count (three selected ids end in " 3"). Without one, the title reverts to the app
     * name. Nothing happens when the activity has no action bar.
     */
    private void updateActionBar() {
        boolean hasSelection = adapter.hasSelection();
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(hasSelection);
            actionBar.setDisplayHomeAsUpEnabled(hasSelection);

            if (adapter.hasSelection()) {
                actionBar.setTitle(AppUtils.getString2(getContext(), R.string.Selected) + " " + adapter.getSelectedIds().size());
            } else {
                actionBar.setTitle(R.string.app_name);
            }
        }
    }

    /**
     * Invalidating the host's options menu makes onPrepareOptionsMenu run again, so the delete and
     * search items follow the current selection.
     */
    private void refreshUi() {
        updateActionBar();
        refreshHost();
    }

    /**
     * Counts completed and normal timers of the default list directly from Realm, not from the
     * adapter's rows. For example, 0 normal plus 2 completed still shows the list, and the empty
     * state appears only for 0 + 0 or when no adapter exists yet.
     */
    private void updateListVisibility() {
        TaskListDao list = new TaskListDao(realm);

        String listId = list.getDefaultListId();
        RealmList<Timer> completed = list.findCompletedTasks(listId).createSnapshot();
        RealmList<Timer> normal = list.findList(listId).getTimers();

        if (adapter == null || completed.size() + normal.size() == 0) {
            showEmptyState();
        } else {
            showTaskList();
        }
    }

    /**
     * The null check turns this into a no-op before onCreateView has assigned the views.
     */
    private void showEmptyState() {
        if (taskList != null) {
            taskList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showTaskList() {
        if (taskList != null) {
            emptyLayout.setVisibility(View.GONE);
            taskList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the "selectedTasks" JSON written by saveSelection and selects each id on the adapter,
     * so it needs the adapter to exist. A missing key or a null Bundle selects nothing. Malformed
     * JSON is only logged, and any ids selected before the error stay selected.
     */
    private void restoreSelection(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("selectedTasks", null);

            if (json != null) {
                try {
                    JSONArray array = new JSONArray(json);

                    for (int i = 0; i < array.length(); i++) {
                        adapter.selectTask(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts into the default list, then tells the adapter to place the new row at position 0.
     * The scroll to the top and the deleteSelected call are delayed until the insert animation has
     * played. With a 120 ms add duration, the runnable fires after 170 ms.
     */
    private void addTask(String title) {
        TaskListDao list = new TaskListDao(realm);
        list.addTask(list.getDefaultListId(), false, title, "");

        adapter.setInsertPosition(0);
        taskList.postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        taskList.smoothScrollToPosition(0);
                        adapter.deleteSelected();
                    }
                }, taskList.getItemAnimator().getAddDuration() + 50);

        // Recounting here makes the first task added to an empty list replace the tagline with the
        // list.
        updateListVisibility();
    }

    private void saveSelection(Bundle outState) {
        // save selected items
        JSONArray array = new JSONArray();
        // onSaveInstanceState calls this only while something is selected, so an absent key on
        // restore means no selection.
        List<String> tasks = adapter.getSelectedIds();

        for (int i = 0; i < tasks.size(); i++) {
            array.put(tasks.get(i));
        }

        outState.putString("selectedTasks", array.toString());
    }

    public void refreshHost() {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Clears the adapter before reloading it so no old rows remain. Visibility is recomputed even
     * when no adapter exists, which then picks the empty state.
     */
    public void reloadList() {
        if (adapter != null) {
            adapter.clearTasks();
            adapter.reloadTasks();
        }

        updateListVisibility();
    }

    public void focusNewTask() {
        newTaskEditText.requestFocus();
        // requestFocusFromTouch also leaves touch mode if needed, so the field still takes focus
        // after a touch interaction.
        newTaskEditText.requestFocusFromTouch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_task_list, container, false);
        emptyLayout = view.findViewById(R.id.taglineLayout);

        taglineImage = (ImageView) view.findViewById(R.id.taglineImage);
        taglineText = (TextView) view.findViewById(R.id.taglineTextView);
        animateTagline = true;

        newTaskEditText = (EditText) view.findViewById(R.id.newTaskEditText);
        // Only the IME Done action is consumed. It returns true even for blank input, which is
        // trimmed and ignored. Other actions return false so the default handling runs.
        newTaskEditText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            String text = v.getText().toString().trim();

                            if (!text.isEmpty()) {
                                addTask(text);
                                v.setText("");
                            }

                            return true;
                        }

                        return false;
                    }
                });

        addButton = (ImageButton) view.findViewById(R.id.addButton);
        // Same trimmed check as the Done action. A blank field is neither added nor cleared.
        addButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String text = newTaskEditText.getText().toString().trim();

                        if (!text.isEmpty()) {
                            addTask(text);
                            newTaskEditText.setText("");
                        }
                    }
                });

        taskList = (RecyclerView) view.findViewById(R.id.taskListView);
        // Needs the Realm that onAttach opened, which happens before this method in the fragment
        // lifecycle.
        adapter = new TaskListAdapter(getContext(), realm, taskList, this, false);
        taskList.setAdapter(adapter);

        taskList.setLayoutManager(new LinearLayoutManager(getContext()));
        taskList.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Left, right and bottom are always 0. Top is set to 0 only when
                // parent.getChildAdapterPosition(view) is 0, and every other row keeps the incoming
                // value.
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 0;
                }
            }
        });

        // The ItemTouchHelper turns touch gestures on rows into TaskDragCallback calls on the
        // adapter.
        TaskDragCallback callback = new TaskDragCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(taskList);

        setHasOptionsMenu(true);
        // Must follow the adapter creation because it selects tasks on the adapter. The restored
        // count reaches the bar in onStart(), as the host sets its bar after this view is made.
        restoreSelection(savedInstanceState);
        refreshUi();
        // Runs after the adapter is assigned, so its null check does not force the empty state.
        updateListVisibility();

        return view;
    }

    @Override
    public void onListChanged() {
        refreshUi();
    }

    /**
     * Header text rows flip whether completed tasks are shown. Any other row clears nothing and
     * passes its getTitle() to openTask on the host.
     */
    @Override
    public void onItemClicked(int position) {
        ListItem listItem = adapter.getItem(position);

        if (listItem.isText()) {
            // The target passed to taskList.smoothScrollToPosition never exceeds adapter.getItemCount() - 2.
            // For example, with adapter.getItemCount() at 10, position 5 gives 7, position 7 gives 8, and position 8 or above
            // makes no call.
            boolean showCompleted = !adapter.hasTasks();

            adapter.setShowCompleted(showCompleted);

            if (showCompleted) {
                if (position < adapter.getItemCount() - 1 - 2) {
                    taskList.smoothScrollToPosition(position + 2);
                } else if (position < adapter.getItemCount() - 1 - 1) {
                    taskList.smoothScrollToPosition(position + 1);
                }
            }

            // The reload comes after setShowCompleted so the adapter rebuilds its rows with the
            // new flag.
            adapter.reloadTasks();
            refreshUi();
        } else {
            refreshUi();
            listener.openTask(listItem.getTitle());
        }
    }

    /**
     * Only request code 1 acts. It calls deleteSelected, then clears and reloads the adapter, and
     * the result code and data are not read. Every code, 1 included, ends with a UI refresh.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1: {
                adapter.deleteSelected();
                refreshUi();
                adapter.clearTasks();
                adapter.reloadTasks();
                break;
            }
        }

        refreshUi();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the Realm here, before onCreateView builds the adapter around it. TimerManager is a
     * shared instance keyed on the application context, not the activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // init realm
        realm = Realm.getDefaultInstance();
        taskRepository = new TaskDao(realm);

        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        }

        timerManager = TimerManager.getInstance(getActivity().getApplicationContext());

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Menu item id 1 is the delete action. It is added once and reused on later passes, and it is
     * shown only while something is selected. Item 1111 is hidden whenever any id is selected. For
     * example, two selected ids show delete and hide 1111.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(1);
        MenuItem searchItem = menu.findItem(1111);

        if (searchItem != null) {
            searchItem.setVisible(adapter.getSelectedIds().size() <= 0);
        }

        if (item == null) {
            item = menu.add(0, 1, 0, R.string.Delete);
        }

        item.setIcon(R.drawable.ic_delete_white_24dp).setVisible(adapter.hasSelection());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Forwards to the host before calling deleteSelected and refreshing the bar and menu.
     */
    @Override
    public void onTaskStarted(String taskId) {
        listener.createTask(taskId);
        adapter.deleteSelected();
        refreshUi();
    }

    @Override
    public void onTaskCompleted(String taskId, boolean hasRunningTask) {
        listener.onTaskStateChanged(taskId, hasRunningTask);
        adapter.deleteSelected();
        refreshUi();
    }

    /**
     * Home is consumed only while a selection exists. Item 1 removes the selected tasks, recounts
     * visibility, and notifies the host. Anything else falls through to the superclass after a
     * refresh.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home: {
                if (adapter.hasSelection()) {
                    handled = true;
                    adapter.deleteSelected();
                    refreshUi();
                }
                break;
            }

            case 1: {
                handled = true;
                adapter.deleteSelectedTasks();
                updateListVisibility();
                refreshUi();
                listener.onSelectionDeleted();
                break;
            }

            default: {
                refreshUi();
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        vibrator = null;
    }

    @Override
    public void onTaskSelected(String taskId) {
        refreshUi();
    }

    /**
     * Returns true, which consumes the back press, only when a selection existed and
     * deleteSelected was called on it.
     */
    @Override
    public boolean handleBackPressed() {
        if (adapter.hasSelection()) {
            adapter.deleteSelected();
            refreshUi();
            return true;
        } else {
            refreshUi();
            return false;
        }
    }

    @Override
    public void onTaskDeselected(String taskId) {
        refreshUi();
    }

    /**
     * Hands the filter to adapter.removeTask. The visibility that follows comes from the Realm
     * counts, so a filter that matches nothing still leaves the list showing.
     */
    public void setSearchFilter(String filter) {
        if (adapter != null) {
            adapter.removeTask(filter);
        }

        updateListVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (adapter.hasSelection()) {
            saveSelection(outState);
        }
    }

    /**
     * The action bar is updated here, after the host has set up its bar, so a restored selection
     * count appears. On the first start, one animation instance drives both tagline views and
     * makes them visible as it begins.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateActionBar();

        if (animateTagline) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.tagline);
            anim.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            taglineImage.setVisibility(View.VISIBLE);
                            taglineText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });

            taglineImage.startAnimation(anim);
            taglineText.startAnimation(anim);
            animateTagline = false;
        } else {
            taglineText.setVisibility(View.VISIBLE);
            taglineImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter's ticker is cancelled first, while the Realm it was given is still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.cancelTicker();
        realm.close();
    }
}
