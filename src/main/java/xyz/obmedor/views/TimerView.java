package xyz.obmedor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import xyz.obmedor.util.TimeUtils;

/**
 * Shows a time as minutes and seconds. While its virtual button is enabled, a tap on the time runs
 * the given action.
 */
public class TimerView extends TextView implements View.OnClickListener {
    private boolean virtualButtonEnabled;
    private Runnable virtualButtonAction;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Hundredths follow the seconds when asked for; the text changes only when update is set.
     */
    public void setTime(long millis, boolean showHundredths, boolean update) {
        String text = TimeUtils.formatMinutesSeconds(millis);
        if (showHundredths) {
            text += String.format(".%02d", Math.abs(millis) % 1000 / 10);
        }
        if (update) {
            setText(text);
        }
    }

    public void setVirtualButtonEnabled(boolean enabled) {
        virtualButtonEnabled = enabled;
    }

    public void setVirtualButtonAction(Runnable action) {
        virtualButtonAction = action;
    }

    @Override
    public void onClick(View v) {
        if (virtualButtonEnabled && virtualButtonAction != null) {
            virtualButtonAction.run();
        }
    }
}
