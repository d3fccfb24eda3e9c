/*
 * Screen for editing a task's description. It loads the task from Realm by id, shows the
 * description in an editable field and the label in the toolbar, and saves the text through
 * TaskDao only when DONE is chosen. The task id and the caller flag come from the intent on first
 * creation and from the saved bundle after recreation. When the caller set the flag, the screen
 * closes with a result once the timer stops. This is checked in onResume and also through an
 * ON_TIMER_STOP broadcast, which is registered in onResume and removed in onPause. The Realm
 * opened in onCreate is closed in onDestroy.
 */
package xyz.obmedor.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import io.realm.Realm;

import xyz.obmedor.R;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.model.Timer;

public class DescriptionActivity extends Activity {

    private Toolbar toolbar;
    private EditText descriptionEditText;
    private String taskId;
    private Realm realm;
    private TimerManager timerManager;
    /**
     * True only when the launching intent or the saved state sets isCalledFromTimerActivity.
     */
    private boolean calledFromTimerActivity = false;

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK without saving, so unsaved edits are discarded.
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        realm = Realm.getDefaultInstance();
        timerManager = TimerManager.getInstance(getApplicationContext());
        // A null bundle means a first launch, so the values come from the intent. Otherwise they
        // are restored from onSaveInstanceState.
        if (savedInstanceState == null) {
            taskId = getIntent().getStringExtra("taskId");
            calledFromTimerActivity = getIntent().getBooleanExtra("isCalledFromTimerActivity", false);
        } else {
            this.taskId = savedInstanceState.getString("mTaskId");
            calledFromTimerActivity = savedInstanceState.getBoolean("isCalledFromTimerActivity");
        }

        Timer task = new TaskDao(this.realm).findTaskById(this.taskId);

        setContentView(R.layout.activity_description);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);

        String description = task.getDescription();
        descriptionEditText.setText(description);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one that onOptionsItemSelected treats as save.
        MenuItem titleItem = menu.add(Menu.NONE, 1, Menu.NONE, "DONE");
        titleItem.setEnabled(true)
                .setIcon(R.drawable.ic_done_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case 1:
                String text = descriptionEditText.getText().toString();

                // This is the only path that writes the description; Up and Back leave the stored
                // notes unchanged.
                new TaskDao(realm).setTaskNotes(taskId, text);
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case android.R.id.home:
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // If onResume took the finishing branch, the receiver was never registered;
            // unregisterReceiver then throws IllegalArgumentException, which this catch absorbs.
            this.unregisterReceiver(timerStopReceiver);
        } catch (Exception ignored) {}
    }

    public void finishWithResult() {
        invalidateOptionsMenu();
        Intent returnIntent = new Intent();
        // The returned taskId is the manager's current action id, not this screen's taskId.
        returnIntent.putExtra("isTaskNameChanged", false);
        returnIntent.putExtra("taskId", timerManager.getCurrentActionId());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        // Called after finish, so the exit plays with no transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both conditions are required. In this branch the receiver is not registered and the
        // screen closes at once.
        if (timerManager.getCurrentState() == Timer.State.STOPPED && calledFromTimerActivity) {
            finishWithResult();
        } else {

            IntentFilter filter = new IntentFilter();
            filter.addAction("xyz.obmedor.ON_TIMER_STOP");

            this.registerReceiver(timerStopReceiver, filter);

            // The task is read again on every resume, so the toolbar shows the current label.
            Timer task = new TaskDao(this.realm).findTaskById(this.taskId);
            toolbar.setTitle(task.getLabel());
        }
    }

    private BroadcastReceiver timerStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if (action != null && action.equals("xyz.obmedor.ON_TIMER_STOP")) {
                    // Without the caller flag a stop broadcast is ignored and the screen stays
                    // open.
                    if (calledFromTimerActivity) {
                        finishWithResult();
                    }
                }
            }
        }
    };


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under "mTaskId", unlike the intent extra "taskId"; onCreate reads each key only
        // in its matching branch.
        outState.putString("mTaskId", this.taskId);
        outState.putBoolean("isCalledFromTimerActivity", calledFromTimerActivity);
    }
}
