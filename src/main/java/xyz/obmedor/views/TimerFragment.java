/*
 * Displays the timer held by the shared TimerManager: elapsed time, a circle view, the task name,
 * colors, and play/pause and stop buttons. While resumed, a RefreshTimer ticks every 500 ms into
 * refreshView. That method redraws the time and circle and touches the name and colors only when
 * they change, and it makes the time blink once the timer is finished. Toggling pauses a running
 * timer or resumes a paused one through fixStartDate. Stopping halts the ticks and asks the host
 * to finish. The host must implement TimerListener, which receives the color and the finish and
 * open-task requests.
 */
package xyz.obmedor.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.obmedor.R;
import xyz.obmedor.ObmedorService;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.model.Timer;

public class TimerFragment extends Fragment implements View.OnClickListener {

    private TimerView timerView;
    private CircleView circleView;
    private LinearLayout mainLayout;
    private TimerManager timerManager;
    private TimerListener listener;
    private RefreshTimer tickTimer;
    private FloatingActionButton toggleButton;
    private FloatingActionButton stopButton;
    private Drawable pauseIcon;
    private Drawable playIcon;
    private TextView taskNameView;
    private Animation blinkAnimation;
    private boolean animationSuppressed;
    /**
     * Caches of the last value applied to the views, so a 500 ms tick changes views only when the
     * name or color really differs.
     */
    private Integer lastColor = null;
    private String lastTaskName = null;

    public interface TimerListener {
        void setWindowColor(int color);

        void finishTimer();

        void openTask();
    }

    /**
     * A 1,000,000,000 ms countdown is about 11.6 days, so in practice it only ever ticks at the
     * given interval and its onFinish does nothing.
     */
    private class RefreshTimer extends CountDownTimer {

        public RefreshTimer(long ms) {
            super(1000000000, ms);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millis) {
            refreshView();
        }
    }

    /**
     * Handed to the time view's virtual button, which this fragment creates disabled.
     */
    private final class ToggleAction implements Runnable {

        @Override
        public void run() {
            toggleTimer();
        }
    }

    /**
     * A null cache forces the first assignment. If the title is null, the cache stays null and the
     * text is set again on every tick.
     */
    private void updateTaskName() {
        String taskName = timerManager.getCurrentActionTitle();

        if (lastTaskName == null || !lastTaskName.equals(taskName)) {
            taskNameView.setText(taskName);
            lastTaskName = taskName;
        }
    }

    private void updateColors() {
        int color = timerManager.getCurrentColor();

        // lastColor is unboxed for the comparison, so equal color values count as unchanged.
        if (lastColor == null || lastColor != color) {
            final TimerListener listener = (TimerListener) getActivity();

            toggleButton.setColorFilter(color);
            // The toggle icon is chosen inside the color-change branch, so it is set only together
            // with a new color.
            toggleButton.setImageDrawable(selectToggleIcon());
            toggleButton.setCompatElevation(0);

            stopButton.setColorFilter(color);
            stopButton.setCompatElevation(0);

            mainLayout.setBackgroundColor(color);
            listener.setWindowColor(color);

            lastColor = color;
        }
    }

    /**
     * RUNNING and STOPPED both map to the pause icon, and PAUSED to play. Any other state throws.
     */
    private Drawable selectToggleIcon() {
        Drawable toggleIcon;

        switch (timerManager.getCurrentState()) {
            case RUNNING:
                toggleIcon = pauseIcon;
                break;
            case PAUSED:
                toggleIcon = playIcon;
                break;
            case STOPPED:
                toggleIcon = pauseIcon;
                break;
            default:
                throw new RuntimeException("Doesn't implemented!");
        }

        return toggleIcon;
    }

    private void refreshView() {
        circleView.invalidateView();
        timerView.setTime(timerManager.getDisplayTime(), false, true);
        updateTaskName();
        updateColors();
        setBlinking(timerManager.isFinished());
    }

    /**
     * The null checks cover calls that arrive before onCreateView has found the time view.
     */
    private void setBlinking(boolean blink) {
        // Suppression overrides any blink request. The animation check keeps each 500 ms tick
        // from restarting a running blink.
        if (animationSuppressed) {
            // Disable animation.
            timerView.setAnimation(null);
        } else {
            if (blink) {
                if (timerView != null) {
                    if (timerView.getAnimation() != blinkAnimation) {
                        timerView.setAnimation(blinkAnimation);
                        timerView.startAnimation(blinkAnimation);
                    }
                }
            } else {
                if (timerView != null) {
                    timerView.setAnimation(null);
                }
            }
        }
    }

    /**
     * Reads timerManager, so onAttach must already have run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer, container, false);

        taskNameView = (TextView) view.findViewById(R.id.taskNameTextView);
        taskNameView.setText(timerManager.getCurrentActionTitle());
        taskNameView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.openTask();
                    }
                });

        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);

        timerView = (TimerView) view.findViewById(R.id.stopwatch_time_text);
        timerView.setVirtualButtonEnabled(false);
        timerView.setVirtualButtonAction(new ToggleAction());

        circleView = (CircleView) view.findViewById(R.id.circleView);

        Resources res = getResources();
        pauseIcon = res.getDrawable(R.drawable.ic_pause_white_48dp);
        playIcon = res.getDrawable(R.drawable.ic_play_arrow_white_48dp);

        toggleButton = (FloatingActionButton) view.findViewById(R.id.fab_toggle);

        toggleButton.setClickable(true);
        toggleButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // toggleTimer already refreshes, so this second refreshView repeats that
                        // work.
                        toggleTimer();
                        refreshView();
                    }
                });

        stopButton = (FloatingActionButton) view.findViewById(R.id.fab_stop);

        stopButton.setClickable(true);
        stopButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        // Ticks are cancelled first so no refresh runs against the stopped timer.
                        // Both buttons become unclickable so a second stop or a toggle cannot fire
                        // while the host finishes.
                        tickTimer.cancel();

                        stopButton.setClickable(false);
                        toggleButton.setClickable(false);

                        timerManager.stopTimer();
                        listener.finishTimer();
                    }
                });

        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        // Created here, so onResume() and onPause(), which cancel and start it, need the view to exist first.
        tickTimer = new RefreshTimer(500);
        // A new view starts uncolored, so its first refresh colors it even when the color is unchanged.
        lastColor = null;

        refreshView();

        return view;
    }

    /**
     * RUNNING pauses and PAUSED resumes through fixStartDate. A STOPPED or other state throws
     * before any notification or tick call. After a change, the notification is asked to update
     * and the tick countdown is restarted.
     */
    public void toggleTimer() {
        Timer.State state = timerManager.getCurrentState();

        switch (state) {
            case RUNNING:
                timerManager.pauseTimer();
                break;
            case PAUSED:
                timerManager.fixStartDate();
                break;
            default:
                throw new RuntimeException("Doesn't implemented! " + state);
        }

        ObmedorService.requestNotificationUpdate(getContext());
        tickTimer.start();
        refreshView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof TimerListener) {
            listener = (TimerListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        }

        // The shared manager is looked up from the application context, not the activity.
        timerManager = TimerManager.getInstance(context.getApplicationContext());

        // Make the timer output adjust the volume
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * setBlinking(false) runs while the old flag is still in force, clearing any animation before
     * the flag changes. When the host sets it back to false, the next tick restarts the blink if
     * the timer is finished.
     */
    public void setBlinkSuppressed(boolean suppressed) {
        setBlinking(false);
        this.animationSuppressed = suppressed;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cancelling before start stops a second countdown from ticking beside the first.
        tickTimer.cancel();
        tickTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ticks stop while hidden. The notification update lets the state shown outside the app
        // stay current.
        tickTimer.cancel();

        ObmedorService.requestNotificationUpdate(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Stops the timer and refreshes once more before asking the host to close, the same end state
     * as the stop button.
     */
    @Override
    public void onClick(View v) {
        timerView.setVirtualButtonEnabled(false);

        timerManager.stopTimer();
        refreshView();
        listener.finishTimer();
    }
}
