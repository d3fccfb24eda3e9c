/*
 * Shows a dialog for adding a subtask to a task or renaming an existing subtask, chosen by whether
 * an item id was passed. The Realm opened in the constructor backs every TaskDao the dialog builds
 * and is closed in onDestroy. onCreateDialog reads the ids from the arguments, pre-fills the title
 * when editing, and swaps in its own OK handler once the dialog is shown. That handler trims the
 * title, keeps the dialog open while it is empty, writes through TaskDao, and then reports the
 * subtask id to the host activity.
 */
package xyz.obmedor.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import io.realm.Realm;
import xyz.obmedor.R;
import xyz.obmedor.data.dao.TaskDao;

public class SubtaskDialogFragment extends DialogFragment {

    /**
     * Callbacks the host activity must implement; the OK handler casts getActivity() to this type.
     */
    public interface Listener {
        void onSubtaskAdded(String subtaskId);
        void onSubtaskUpdated(String subtaskId);
    }

    private EditText titleEditText;

    private String itemId; // Id of the subtask being edited.
    private String taskId; // Id of the task a new subtask belongs to.

    /**
     * Shared by the pre-fill lookup and the writes in the OK handler.
     */
    private Realm realm;

    /**
     * Pass null or an empty itemId to create a subtask under taskId; a non-empty itemId selects
     * edit mode and taskId is then unused.
     */
    public static SubtaskDialogFragment newInstance(String taskId, String itemId) {
        SubtaskDialogFragment fragment = new SubtaskDialogFragment();

        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        args.putString("taskId", taskId);
        fragment.setArguments(args);

        return fragment;
    }

    public SubtaskDialogFragment() {
        // Each fragment instance holds its own instance here, and onDestroy() calls close() on it.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_subtask, null);

        String title;
        int titleId;

        // Retrieving arguments.
        Bundle args = getArguments();
        itemId = args.getString("itemId", null); // Can be null.
        taskId = args.getString("taskId", null); // Can be null.

        titleEditText = (EditText) view.findViewById(R.id.titleEditText);

        // Null and empty are both treated as create mode, and the OK handler applies the same
        // test.
        if ((itemId == null || itemId.isEmpty())) {
            titleId = R.string.New_subtask_dialog_title;
        } else {
            titleId = R.string.Edit_subtask_dialog_title;

            TaskDao taskDao = new TaskDao(realm);
            // itemId must match an existing subtask; a missing one would fail on getLabel().
            title = taskDao.findSubtaskById(itemId).getLabel();

            titleEditText.setText(title);
            // Puts the cursor after the last character of the existing title so typing continues
            // it.
            titleEditText.setSelection(title.length(), title.length());
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setView(view)
                .setPositiveButton(R.string.Ok, null)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // AlertDialog creates its buttons only when shown, so getButton can be used safely only
        // from this point on.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final AlertDialog dialog = (AlertDialog) dialogInterface;

                // Replaces the default listener so the dialog stays open on an empty title.
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimming means a title of spaces only counts as empty. For example, "
                        // Buy milk " is saved as "Buy milk".
                        String title = titleEditText.getText().toString().trim();
                        if (title.isEmpty()) {
                            // It's mandatory to set a title when creating or editing a subtask.
                            return;
                        }

                        // Throws ClassCastException if the host activity does not implement
                        // Listener.
                        Listener listener = (Listener) getActivity();
                        String subtaskId;
                        if ((itemId == null || itemId.isEmpty())) {
                            // Create a new subtask.
                            TaskDao taskDao = new TaskDao(realm);
                            // addSubtask returns the id of the new subtask, which is the one
                            // passed to the listener.
                            subtaskId = taskDao.addSubtask(taskId, title);
                            listener.onSubtaskAdded(subtaskId);
                        } else {
                            // Edit a subtask.
                            TaskDao taskDao = new TaskDao(realm);
                            taskDao.setSubtaskTitle(itemId, title);
                            listener.onSubtaskUpdated(itemId);
                        }

                        // Dismissal happens only after a successful write and notification, so an
                        // empty title leaves the dialog on screen.
                        SubtaskDialogFragment.this.dismiss();
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posting defers the keyboard request until the edit text is attached and laid out, when
        // showSoftInput can act on it.
        titleEditText.post(showKeyboardRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the instance opened in the constructor. Any TaskDao call made after this point
        // would use a closed Realm.
        realm.close();
    }

    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null, in which case no keyboard is requested.
            if (imm != null)
                imm.showSoftInput(titleEditText, 0);
        }
    };
}
