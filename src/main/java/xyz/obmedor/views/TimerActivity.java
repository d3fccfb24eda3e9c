/*
 * Full-screen host for TimerFragment, showing the current action kept by the shared TimerManager.
 * The screen closes with a result intent carrying "result" and "taskId" in several cases: the
 * timer is already stopped on resume, an ON_TIMER_STOP broadcast arrives, the fragment stops the
 * timer, back or home is pressed, or the task screen reports a deletion or change. Blinking of the
 * time is suppressed at launch until the enter animation completes or one second passes. The
 * session is marked active on each resume and inactive on pause and destroy.
 */
package xyz.obmedor.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import xyz.obmedor.R;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.model.Timer;

public class TimerActivity extends Activity implements View.OnClickListener, TimerFragment.TimerListener {

    private TimerManager timerManager;
    private TimerFragment timerFragment;

    /**
     * Holds the last outcome string reported by the task screen, or null. It is sent back in every
     * result intent and kept across recreation under "mResult".
     */
    private String result;
    private String taskId;
    private CountDownTimer autoStopTimer;

    /**
     * Called by TimerFragment.updateColors, so the window background behind the fragment matches
     * the timer color.
     */
    @Override
    public void setWindowColor(int color) {
        getWindow().getDecorView().setBackgroundColor(color);
    }

    /**
     * Replies with RESULT_FIRST_USER, which differs from the RESULT_OK sent on back and home. The
     * taskId is the one captured in onCreate, not a fresh read from TimerManager.
     */
    @Override
    public void finishTimer() {
        invalidateOptionsMenu();

        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("taskId", taskId);

        setResult(RESULT_FIRST_USER, intent);
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    /**
     * Request code 1 is the one onActivityResult matches when the task screen returns.
     */
    @Override
    public void openTask() {
        Intent intent = new Intent(this, TaskActivity.class);
        intent.putExtra("taskId", timerManager.getCurrentActionId());
        startActivityForResult(intent, 1, ActivityOptions.makeCustomAnimation(this, R.anim.slide_left,
                R.anim.hold).toBundle());
    }

    /**
     * The timer label is refreshed for every result. Only code 1 with RESULT_OK and data
     * continues. TASK_DELETED always closes this screen. TASK_CHANGED closes it only when the
     * timer is stopped, otherwise the value stays in result for the next exit. Any other string is
     * ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Intent intent = new Intent();
        timerManager.refreshTimerLabel();

        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK && data != null) {
                    String taskResult = data.getStringExtra("result");
                    intent.putExtra("taskId", data.getStringExtra("taskId"));

                    if (taskResult != null) {
                        switch (taskResult) {
                            case "TASK_DELETED":
                                result = taskResult;
                                intent.putExtra("result", "TASK_DELETED");
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case "TASK_CHANGED":
                                result = taskResult;
                                if (timerManager.getCurrentState() == Timer.State.STOPPED) {
                                    intent.putExtra("result", "TASK_CHANGED");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                                break;
                        }
                    }
                }

                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setResult must come before super.onBackPressed, which finishes the activity. The taskId is
     * read from TimerManager at this moment.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("taskId", timerManager.getCurrentActionId());

        setResult(RESULT_OK, intent);
        super.onBackPressed();
        finish();

        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        if (savedInstanceState == null) {
            result = null;
        } else {
            result = savedInstanceState.getString("mResult");
        }

        timerManager = TimerManager.getInstance(getApplicationContext());
        // The task this screen shows, handed back when the timer stops here.
        taskId = timerManager.getCurrentActionId();
        timerFragment = (TimerFragment) getFragmentManager().findFragmentById(R.id.timer_fragment);
        timerFragment.setBlinkSuppressed(true);

        // re-enable blinking after one second
        autoStopTimer = new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timerFragment.setBlinkSuppressed(false);
            }
        };

        // Runs alongside onEnterAnimationComplete, and whichever comes first lifts the
        // suppression.
        autoStopTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerManager.setSessionActive(false);
        // The one-shot timer is cancelled so its onFinish cannot reach the fragment after this
        // activity is gone.
        autoStopTimer.cancel();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        timerFragment.setBlinkSuppressed(false);
    }

    /**
     * Home replies exactly like back, with RESULT_OK and the current action id, then slides down.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("result", result);
                intent.putExtra("taskId", timerManager.getCurrentActionId());

                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.slide_down);
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    protected void onPause() {
        super.onPause();
        timerManager.setSessionActive(false);

        try {
            // onResume registers the receiver only when the timer is not stopped. Unregistering a
            // receiver that was never registered throws IllegalArgumentException, and this catch
            // swallows it.
            unregisterReceiver(stopReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A timer already stopped while this screen was hidden closes it at once rather than
        // showing it.
        if (timerManager.getCurrentState() == Timer.State.STOPPED) {
            finishTimer();
        } else {
            // register BroadcastReceiver
            IntentFilter filter = new IntentFilter();
            filter.addAction("xyz.obmedor.ON_TIMER_STOP");
            registerReceiver(stopReceiver, filter);

            // reset screen stay on state
            if (TimerManager.getInstance(getApplicationContext()).isPhoneKeepAwake()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            timerManager.setSessionActive(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mResult", result);
    }

    /**
     * Because overridePendingTransition runs after finishTimer, it replaces the slide-down exit
     * with no animation when the stop comes from a broadcast.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                if (action != null && action.equals("xyz.obmedor.ON_TIMER_STOP")) {
                    finishTimer();
                    overridePendingTransition(0, 0);
                }
            }
        }
    };
}
