/*
 * Compact controller panel for the current timer. It shows the task title, the time left, a
 * progress bar and a background tinted by state, plus start/pause and stop buttons; tapping the
 * background or the time opens TimerActivity. A CountDownTimer ticks every second between onStart
 * and onStop and calls updateUi, which pulls every value from the shared TimerManager. lastState
 * and lastTaskName let updateUi skip repeated work between ticks. User actions go to TimerManager
 * first, then to the hosting activity through OnFragmentChangeListener. onAttach must run before
 * onCreateView, because onCreateView calls updateToggleIcon and updateUi, and both read
 * timerManager.
 */
package xyz.obmedor.views;

import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import xyz.obmedor.R;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.model.Timer;
import xyz.obmedor.util.AppUtils;

public class ControllerFragment extends Fragment {
    /**
     * These colors are resolved once in onCreateView.
     */
    private int textColor, workColor, breakColor;
    private View rootView;
    private TextView timerView;
    private TextView taskNameView;
    private ImageButton toggleButton;
    private ImageButton stopButton;
    private ProgressBar progressBar;
    private View backgroundView;
    private ObjectAnimator progressAnimator;
    private Animation blinkAnimation;
    private Drawable breakDrawable, workDrawable;

    /**
     * Ticks every 1000 ms, and each tick runs updateUi.
     */
    private UpdateTimer ticker = new UpdateTimer(1000);

    /**
     * Null until the first update in a non-stopped state, so that update always refreshes the
     * controls and the progress drawable.
     */
    private Timer.State lastState;
    private String lastTaskName;

    private OnFragmentChangeListener listener;
    private TimerManager timerManager;

    /**
     * Обновляем UI
     */
    private void updateUi() {
        // In the stopped state only the bar animates back to 0 over 200 ms; the text, title,
        // background and lastState are left as they were. Because lastState still holds the old
        // state, the next start counts as a state change.
        Timer.State currentState = timerManager.getCurrentState();
        if (currentState == Timer.State.STOPPED) {
            animateProgress(0, 200);
        } else {
            updateTaskName();
            updateTimerText();
            updateProgress(currentState);
            updateBackground(currentState);

            // The toggle icon and the bar drawable change only on a state change. updateProgress
            // has already compared against the old lastState, so the bar moves quickly on that
            // same pass.
            if (currentState != lastState) {
                refreshControls();
                progressBar.setProgressDrawable(getProgressDrawable(currentState));
                lastState = currentState;
            }
        }
    }

    private void updateTimerText() {
        if (timerView != null) {
            String timeLeftText = timerManager.formatTimeLeft();
            timerView.setText(timeLeftText);

            boolean finished = this.timerManager.isFinished();
            // A finished timer keeps its current text color and blinks instead.
            if (!finished) {
                timerView.setTextColor(textColor);
            }
            setBlinking(finished);
        }
    }

    /**
     * Обновить текст заголовка задачи
     */
    private void updateTaskName() {
        String taskName = timerManager.getCurrentActionTitle();
        // A null lastTaskName forces the first assignment. After that the label and color are set
        // only when the title changes.
        if (lastTaskName == null || !lastTaskName.equals(taskName)) {
            taskNameView.setText(taskName);
            taskNameView.setTextColor(textColor);

            lastTaskName = taskName;
        }
    }

    private void updateProgress(Timer.State currentState) {
        long totalDuration = timerManager.getTotalDuration();
        // A zero total gives no usable fraction, so the bar is reset to 0.
        if (totalDuration == 0) {
            animateProgress(0, 100);
        } else {
            boolean sameState = lastState == currentState;
            // Within a state, the 1000 ms animation matches the tick interval, so the bar moves
            // steadily between ticks. On a state change it moves in 200 ms.
            int duration = sameState ? 1000 : 200;
            // Multiplies the manager's progress by 10 and truncates: 42.57 becomes 425.
            float progress = timerManager.getProgress() * 10;
            animateProgress((int) progress, duration);
        }
    }

    private void updateBackground(Timer.State currentState) {
        // Only RUNNING gets the work color; every other state gets the break color.
        if (currentState == Timer.State.RUNNING) {
            backgroundView.setBackgroundColor(workColor);
        } else {
            backgroundView.setBackgroundColor(breakColor);
        }
    }

    private void updateToggleIcon() {
        boolean running = this.timerManager
                .getCurrentState() == Timer.State.RUNNING;

        if (running) {
            toggleButton.setImageResource(R.drawable.ic_pause_white_48dp);
        } else {
            toggleButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }
        toggleButton.destroyDrawingCache();
        toggleButton.refreshDrawableState();
        toggleButton.invalidate();
        toggleButton.postInvalidate();
        toggleButton.invalidate();
        toggleButton.requestLayout();
    }

    private void animateProgress(int progress, int duration) {
        // Cancels the previous animator so two animators don't drive the same property. The new
        // one starts from the bar's current value, so an interrupted animation continues from
        // where it stopped.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // The property name "progress" makes ObjectAnimator call ProgressBar.setProgress through
        // reflection.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);

        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
        progressAnimator = animation;
    }

    private void refreshControls() {
        updateToggleIcon();
        onControlsRefreshed();
    }

    private void onControlsRefreshed() {

    }

    private void setBlinking(boolean finished) {
        if (finished) {
            if (timerView != null) {
                // Starts the blink only if it is not already attached, so ticks don't restart it
                // every second.
                if (timerView.getAnimation() != blinkAnimation) {
                    timerView.setAnimation(blinkAnimation);
                    timerView.startAnimation(blinkAnimation);
                }
            }
        } else {
            if (timerView != null) {
                // Detaches the blink animation once the timer is no longer finished.
                timerView.setAnimation(null);
            }
        }
    }

    public Drawable getProgressDrawable(Timer.State state) {
        Drawable drawable;
        // STOPPED shares the break drawable. Any other state not listed here throws. updateUi only
        // passes states other than STOPPED.
        switch (state) {
            case PAUSED:
                drawable = breakDrawable;
                break;
            case RUNNING:
                drawable = workDrawable;
                break;
            case STOPPED:
                drawable = breakDrawable;
                break;
            default:
                throw new RuntimeException("Doesn't implemented!");
        }
        return drawable;
    }

    View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only RUNNING leads to a pause; PAUSED or STOPPED leads to a start.
            if (timerManager.getCurrentState() == Timer.State.RUNNING) {
                pauseTimer();
            } else {
                startTimer();
            }
        }
    };

    private void pauseTimer() {
        // Order: change the manager, update the icon, notify the host, then run a full UI pass.
        timerManager.pauseTimer();
        updateToggleIcon();

        String actionId = timerManager.getCurrentActionId();
        listener.onTaskPaused(actionId);
        updateUi();
    }

    private void startTimer() {
        // The manager records the start date, then the icon, the host and the UI follow in the
        // same order as pauseTimer.
        this.timerManager.fixStartDate();
        updateToggleIcon();

        String actionId = timerManager.getCurrentActionId();
        listener.onTaskStarted(actionId);
        updateUi();
    }

    private void openTimerActivity() {
        Intent intent = new Intent(getContext(), TimerActivity.class);
        // CLEAR_TOP reuses an existing TimerActivity on the back stack instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getActivity(),
                R.anim.slide_top, R.anim.hold);
        // Launched from the activity with request code 1, so the result goes to the activity's
        // onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, 1, options.toBundle());

        listener.onTimerOpenRequested();
    }

    View.OnClickListener stopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopTimer();
        }
    };

    private void stopTimer() {
        // The id is read before stopTimer, so the listener gets the id as it was before the stop.
        String activityId = timerManager.getCurrentActionId();
        timerManager.stopTimer();
        updateUi();

        listener.onTaskStopped(activityId);
    }

    public interface OnFragmentChangeListener {
        void onTimerOpenRequested();

        void onTaskStarted(String actionId);

        void onTaskPaused(String actionId);

        void onTaskStopped(String actionId);
    }

    private class UpdateTimer extends CountDownTimer {
        public UpdateTimer(long msInterval) {
            // The total span is 1,000,000,000 ms (about 11.5 days), so in practice it ticks until
            // cancelled. If that span ever runs out, onFinish does nothing and the ticks stop.
            super(1000000000, msInterval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateUi();
        }
    }

    public void startTicker() {
        this.ticker.start();
    }

    public void cancelTicker() {
        this.ticker.cancel();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_current_task, container, false);

        Context context = getContext();

        this.textColor = AppUtils.getColor2(context, R.color.white);
        this.workColor = AppUtils.getColor2(context, R.color.work_color);
        this.breakColor = AppUtils.getColor2(context, R.color.break_color);
        this.breakDrawable = AppUtils.getDrawable2(context, R.drawable.progress_bar___break);
        this.workDrawable = AppUtils.getDrawable2(context, R.drawable.progress_bar___work);

        // Setup timer background
        backgroundView = rootView.findViewById(R.id.backgroundView);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimerActivity();
            }
        });

        // Setup task name label
        taskNameView = (TextView) rootView.findViewById(R.id.taskNameTextView);

        // Setup timer
        timerView = (TextView) rootView.findViewById(R.id.timerView);
        timerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimerActivity();
            }
        });

        // Setup start/pause toggle button
        toggleButton = (ImageButton) rootView.findViewById(R.id.toggleButton);
        toggleButton.setOnClickListener(toggleListener);
        // Needs timerManager, which is only assigned in onAttach(Context).
        updateToggleIcon();

        // Setup stop button
        stopButton = (ImageButton) rootView.findViewById(R.id.stopButton);
        stopButton.setOnClickListener(stopListener);

        // Setup progressbar
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The blink animation is loaded once and reused. setBlinking compares by identity to avoid
        // starting it twice.
        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Fills the view once before the first tick arrives.
        updateUi();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start restarts the countdown from its full span; onStop() cancels it.
        startTicker();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with startTicker in onStart, so no ticks reach the views while the fragment is
        // stopped.
        this.cancelTicker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback interface; any other host throws here,
        // before the fragment is used.
        if (context instanceof OnFragmentChangeListener) {
            listener = (OnFragmentChangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentChangeListener");
        }

        // This is the same singleton that CircleView and DescriptionActivity get through the
        // application context.
        this.timerManager = TimerManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. Button handlers call listener without a null check, so they depend on
        // the fragment still being attached.
        listener = null;
    }
}
