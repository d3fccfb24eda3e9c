/*
 * Hosts the task list and a bottom controller strip, and keeps the strip's visibility in step with
 * the timer state held by the shared TimerManager. Fragment callbacks, results from the timer,
 * task and settings screens, and a timer-stop broadcast all lead into refresh(), which shows the
 * strip in any state other than STOPPED and slides it away otherwise. While the strip is shown,
 * the list gets a 55dp bottom margin so the strip does not cover it; hiding the strip sets that
 * margin back to zero. The broadcast receiver is registered only between onResume and onPause.
 * Launch extras read in onCreate can raise the keyboard for a new task, open the timer screen, or
 * open a given task.
 */
package xyz.obmedor.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Date;

import xyz.obmedor.R;
import xyz.obmedor.ObmedorService;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.model.Timer;
import xyz.obmedor.util.AppUtils;

public class MainActivity extends Activity implements ControllerFragment.OnFragmentChangeListener, TaskListFragment.FragmentListener {
    private TaskListFragment taskListFragment;
    private ControllerFragment controllerFragment;
    private LinearLayout controllerLayout;
    private LinearLayout taskListLayout;
    private String appName;
    private String breakText;
    private String workText;
    private Toolbar toolbar;
    /**
     * Timer state and settings come from this single TimerManager, fetched in onCreate before
     * anything else reads it.
     */
    private TimerManager store;
    /**
     * Created once with the activity and reused; onTaskStateChanged checks its tag so it is never
     * shown twice at once.
     */
    RateDialogFragment rateDialog = RateDialogFragment.newInstance();


    /**
     * Handles the stop broadcast while the activity is in the foreground. It hides the strip at
     * once, with no slide, and zeroes the list's bottom margin; refresh() then finds the strip
     * already GONE and leaves it alone.
     */
    private BroadcastReceiver timerStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("xyz.obmedor.ON_TIMER_STOP")) {
                    String selectTaskId = intent.getStringExtra("taskId");
                    // The broadcast's taskId is used as the list filter so the stopped task's row
                    // is the one rebound.
                    taskListFragment.setSearchFilter(selectTaskId);
                    controllerLayout.setVisibility(View.GONE);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)taskListLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);

                    controllerLayout.requestLayout();
                    taskListLayout.requestLayout();
                    refresh();
                }
            }
        }
    };

    /**
     * Opens the task screen for one id with request code 2, so its result is handled by the shared
     * case in onActivityResult; the new screen slides in from the side while this one holds still.
     */
    private void openTask2(String taskId){
        Intent intent = new Intent(getApplicationContext(), TaskActivity.class);
        intent.putExtra("taskId", taskId);

        //anim
        ActivityOptions options =
                ActivityOptions.makeCustomAnimation(this, R.anim.slide_left, R.anim.hold);
        startActivityForResult(intent, 2, options.toBundle());

    }

    private void hideController() {
        // Does nothing when the strip is already GONE, so repeated refresh() calls do not restart
        // the slide.
        if (controllerLayout != null && controllerLayout.getVisibility() != View.GONE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)taskListLayout.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, AppUtils.dpToPx(this, 55));

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_down);

            // The slide length is replaced by the platform's medium animation time, whatever the
            // animation resource says.
            anim.setDuration(getApplicationContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // As soon as the slide starts, the list's bottom margin drops to zero so the
                    // list grows into the space the strip is leaving.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)taskListLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);

                    taskListLayout.requestLayout();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The strip is set to GONE only after the slide ends, so it stays drawn while
                    // it moves out.
                    MainActivity.this.controllerLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            controllerLayout.startAnimation(anim);
        }
    }

    private void showController() {
        // Appears instantly, with no animation; the guard keeps the ticker from being started
        // again while the strip is already visible.
        if(controllerLayout != null && controllerLayout.getVisibility() != View.VISIBLE){
            controllerLayout.setVisibility(View.VISIBLE);
            controllerFragment.startTicker();
            // Clears any offset left on the view so the strip sits fully in place.
            controllerLayout.setTranslationY(0);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)taskListLayout.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, AppUtils.dpToPx(this, 55));
        }
    }

    private void updateControllerVisibility() {
        // Any state other than STOPPED, paused included, keeps the strip on screen.
        boolean isShowController = store.getCurrentState() != Timer.State.STOPPED;
        if (isShowController) {
            showController();
        } else {
            hideController();
        }
    }

    private void refresh() {
        updateControllerVisibility();
    }

    @Override
    public void onTaskStopped(String filterText) {
        taskListFragment.setSearchFilter(filterText);
        refresh();
        // The ongoing notification is rebuilt after each timer state change so it matches the new
        // state.
        ObmedorService.requestNotificationUpdate(this);
    }

    @Override
    public void onTaskStateChanged(String filterText, boolean isRateDialogCheck) {
        refresh();
        ObmedorService.requestNotificationUpdate(this);
        FragmentManager fragmentManager = getFragmentManager();
        // The rate dialog needs all four conditions: the caller asks for the check, no dialog is
        // already attached under "rate_dialog", the store says it is due, and the timer has ended
        // up STOPPED.
        if (isRateDialogCheck && fragmentManager.findFragmentByTag("rate_dialog") == null && store.shouldShowRateDialog() && store.getCurrentState() == Timer.State.STOPPED) {
            rateDialog.show(fragmentManager, "rate_dialog");
        }
    }

    @Override
    public void onTaskPaused(String filterText) {
        refresh();
        ObmedorService.requestNotificationUpdate(this);
    }

    @Override
    public void onTaskStarted(String filterText) {
        refresh();
        ObmedorService.requestNotificationUpdate(this);
    }

    @Override
    public void openTask(String id) {
        this.openTask2(id);
    }


    @Override
    public void onTimerOpenRequested() {
    }

    @Override
    public void onSelectionDeleted() {
        refresh();
    }
    @Override
    public void createTask(String taskId) {
        refresh();
        ObmedorService.requestNotificationUpdate(this);
        showController();
        Intent intent = new Intent(getApplicationContext(), TimerActivity.class);
        //anim
        ActivityOptions options =
                ActivityOptions.makeCustomAnimation(this, R.anim.slide_top, R.anim.hold);

        if(store.isOpenFullScreenTimerAfterStartTask()){
            startActivityForResult(intent, 1, options.toBundle());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 and 2 share one path, and both start by refreshing the timer label. Code 3, from
        // the settings screen, goes to the default branch.
        switch (requestCode){
            case 1: // timer screen
            case 2: // task screen
                store.refreshTimerLabel();
                String filterText = null;
                String action = null;
                if(data != null) {
                    filterText = data.getStringExtra("taskId");
                    action = data.getStringExtra("result");
                }
                // A result with no "result" extra rebinds the returned task's row and refreshes. A
                // missing intent, or a known action, also collapses the strip when the timer is
                // stopped.
                if (data != null && action == null) {
                    taskListFragment.setSearchFilter(filterText);
                    refresh();
                } else {
                    if (action != null) {
                        switch (action) {
                            // A changed task only needs its row rebound, while a deleted task
                            // reloads the whole list because its row is gone; any other action
                            // leaves the list untouched.
                            case "TASK_CHANGED":
                                taskListFragment.setSearchFilter(filterText);
                                break;
                            case "TASK_DELETED":
                                taskListFragment.reloadList();
                                break;
                        }
                    }

                    // On a stop, the strip is hidden at once instead of sliding, so the following
                    // refresh() finds it GONE and skips the animation.
                    if (store.getCurrentState() == Timer.State.STOPPED) {
                        controllerLayout.setVisibility(View.GONE);
                    }
                    refresh();
                }
                refresh();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment tagged "my_tag" gets the first chance to use the back press, for example to
        // leave a selection; only when it returns false does the activity's default back handling
        // run.
        SelectionListener selectionListener = (SelectionListener) getFragmentManager().findFragmentByTag("my_tag");
        if(!selectionListener.handleBackPressed()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The store is fetched before super.onCreate because everything after it, refresh()
        // included, reads it.
        store = TimerManager.getInstance(getApplicationContext());

        Intent intent = getIntent();
        boolean isAddTask = intent.getBooleanExtra("isAddTask", false);
        if (isAddTask) {
            // The flag is removed so later reads of this intent do not see it again.
            intent.removeExtra("isAddTask");
        }

        if (isAddTask) {
            // The soft-input mode is set before the content view is created, so the window opens
            // with the keyboard shown and panning instead of resizing.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appName = AppUtils.getString2(this, R.string.app_name);
        breakText = AppUtils.getString2(this, R.string.break_text);
        workText = AppUtils.getString2(this, R.string.work);

        controllerLayout = (LinearLayout)this.findViewById(R.id.controllerFragmentLayout);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        taskListLayout = (LinearLayout) this.findViewById(R.id.taskListLayout);

        taskListFragment = (TaskListFragment) getFragmentManager().findFragmentById(R.id.taskListFragment);
        controllerFragment = (ControllerFragment) getFragmentManager().findFragmentById(R.id.controllerFragment);
        setActionBar(toolbar);

        refresh();

        // Starting the service and rescheduling the alarm and reminder run on a background thread,
        // at the same time as the rest of onCreate, so the UI thread does not wait for them.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils.startService(getApplicationContext());
                store.rescheduleAlarm();
                store.scheduleRemaindNotification();
            }
        });
        thread.start();

        boolean isAlarmStart = intent.getBooleanExtra("isAlarmStart", false);
        // An alarm launch opens the timer screen with request code 1 and the default transition;
        // the extra is removed so it is acted on once.
        if(isAlarmStart){
            intent.removeExtra("isAlarmStart");
            Intent startTimerActivity = new Intent(this, TimerActivity.class);
            startActivityForResult(startTimerActivity, 1);
        }

        // Opens the named task's screen, removing both extras first so the same intent does not
        // open it a second time.
        if (intent.getBooleanExtra("isOpenTask", false)) {
            String taskId = intent.getStringExtra("taskId");
            intent.removeExtra("isOpenTask");
            intent.removeExtra("taskId");
            this.openTask2(taskId);
        }

        // While this activity is in front, the volume keys adjust the music stream instead of the
        // ringer.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (isAddTask) {
            // Runs last, once the fragments are bound, so the list can focus the new-task field
            // under the keyboard raised above.
            taskListFragment.focusNewTask();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item ids 1111, 1112 and 1113 are matched in onOptionsItemSelected; only settings is an
        // icon kept in the toolbar, while rate and feedback go to the overflow menu.
        MenuItem settingsItem = menu.add(Menu.NONE, 1111, Menu.NONE, "");
        settingsItem.setIcon(R.drawable.ic_settings_white_48dp)
                .setEnabled(true).setVisible(true);
        settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 1112, Menu.NONE, R.string.Rate);
        menu.add(Menu.NONE, 1113, Menu.NONE, R.string.Feedback);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1112: { // rate
                // The "yes" is recorded before trying to open the store page.
                store.addRateHistory(new Date(), "yes");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=xyz.obmedor"));
                // The market: URI needs an app that handles it; when starting it throws, the same
                // listing opens as a web page instead.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=xyz.obmedor"));
                    startActivity(intent);
                }
                break;
            }
            case 1111: { // settings
                Intent intent = new Intent(this, SettingsActivity.class);
                // Request code 3 reaches the default branch of onActivityResult.
                startActivityForResult(intent, 3);
                break;
            }
            case 1113: { // feedback
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@contact.example"});
                Resources res = this.getResources();

                String mailTitle = res.getString(R.string.feedback_mail_title);
                String mailText = res.getString(R.string.feedback_mail_text);
                String appTitle = res.getString(R.string.feedback_app_title);
                String debugInfo = AppUtils.getDeviceInfo(this);

                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTitle);
                // The device info fills the format placeholder in the feedback mail's body text.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(mailText, debugInfo));
                startActivity(Intent.createChooser(intent, appTitle));
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver is active only while the
        // activity is in the foreground.
        this.unregisterReceiver(timerStopReceiver);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a timer that stopped while this screen was away, by hiding the strip at once with
        // no slide before refresh() runs.
        if(store.getCurrentState() == Timer.State.STOPPED){
            controllerLayout.setVisibility(View.GONE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)taskListLayout.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);

            controllerLayout.requestLayout();
            taskListLayout.requestLayout();
        }
        refresh();


        IntentFilter filter = new IntentFilter();
        filter.addAction("xyz.obmedor.ON_TIMER_STOP");
        registerReceiver(timerStopReceiver, filter);

        // The keep-awake flag is set or cleared on each resume, so turning the setting off takes
        // effect when the user comes back.
        if (store.isPhoneKeepAwake()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
