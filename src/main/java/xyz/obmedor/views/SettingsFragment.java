/*
 * Shows and edits the timer preferences. Each init method binds one control in the inflated
 * settings layout to a value read from the shared TimerManager, and its listener writes changes
 * back. Durations are stored in milliseconds but shown in whole minutes, and seek bar progress is
 * offset by one, so position 0 means one minute. Tapping a duration label opens a CountDialog
 * aimed at this fragment; its result comes back through onActivityResult to
 * applyDurationFromDialog. Changes made while the timer is not STOPPED are still saved at once,
 * but a snackbar tells the user when they apply.
 */
package xyz.obmedor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import xyz.obmedor.R;
import xyz.obmedor.ObmedorService;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.model.Timer;
import xyz.obmedor.util.AppUtils;

public class SettingsFragment extends Fragment {

    /**
     * Timer preferences plus the current timer state, assigned in onAttach. The framework calls
     * onAttach before onCreateView, so every init method and listener can rely on it being set.
     */
    private TimerManager settings;

    /**
     * Reused by three init methods, each of which reassigns it. Their listeners call the setters
     * directly rather than reading this field, so reassigning it does not affect them.
     */
    private CheckBox optionCheckBox;
    private CheckBox autoChangeTimerCheckBox;
    private CheckBox playSoundCheckBox;
    private CheckBox vibrateCheckBox;

    private CheckBox breakCountForwardCheckBox;
    private SeekBar breakSeekBar;
    private TextView breakValueView;
    private TextView breakUnitView;

    private CheckBox workCountForwardCheckBox;
    private SeekBar workSeekBar;
    private TextView workValueView;
    private TextView workUnitView;

    private boolean isWorkCountForward() {
        return settings.isCountingForwardWork();
    }

    private boolean isBreakCountForward() {
        return settings.isCountingForwardBreak();
    }

    /**
     * Integer division truncates toward zero: a stored 90,000 ms reads as 1 minute, and 1,500,000
     * ms reads as 25.
     */
    private int getWorkDurationMinutes() {
        return settings.getWorkSessionDuration() / 60000;
    }

    /**
     * The checkbox is filled from the store before its listener is attached, so showing the saved
     * state does not write it back.
     */
    private void initFullScreenTimerOption(View rootView) {
        optionCheckBox = (CheckBox) rootView.findViewById(R.id.openFullScreenTimerAfterStartTask);
        optionCheckBox.setChecked(settings.isOpenFullScreenTimerAfterStartTask());
        optionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setOpenFullScreenTimer(isChecked);
            }
        });
    }

    /**
     * When counting forward, the value and unit use the disabled colour, matching the disabled
     * state the checkbox listener gives the label and seek bar; otherwise they use the normal
     * value colour.
     */
    private void updateBreakDurationColors(boolean breakForward) {
        if (breakForward) {
            int color = AppUtils.getColor2(getContext(), R.color.settings_disabled_property_value_font);
            breakUnitView.setTextColor(color);
            breakValueView.setTextColor(color);
        } else {
            int color = AppUtils.getColor2(getContext(), R.color.settings_property_value_font);
            breakUnitView.setTextColor(color);
            breakValueView.setTextColor(color);
        }
    }

    /**
     * Same truncation as the work duration: 300,000 ms gives 5.
     */
    private int getBreakDurationMinutes() {
        return settings.getBreakDuration() / 60000;
    }

    /**
     * Toggling this option also asks ObmedorService to refresh its notification, through
     * setShowFastAddTaskInStatusbar.
     */
    private void initShowFastAddTaskOption(View rootView) {
        optionCheckBox = (CheckBox) rootView.findViewById(R.id.showFastAddTaskInStatusbarOnCheckBox);
        optionCheckBox.setChecked(settings.isShowFastAddTaskInStatusBar());
        optionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setShowFastAddTaskInStatusbar(isChecked);
            }
        });
    }

    /**
     * The listener updates the hosting window's keep-screen-on flag as well as the stored
     * preference.
     */
    private void initKeepScreenOnOption(View rootView) {
        optionCheckBox = (CheckBox) rootView.findViewById(R.id.keepScreenOnCheckBox);
        optionCheckBox.setChecked(settings.isPhoneKeepAwake());
        optionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setKeepScreenOn(isChecked);
            }
        });
    }

    /**
     * Turning this off or on while a timer runs shows the pending-effect snackbar, in
     * setAutoChangeTimerState.
     */
    private void initAutoChangeTimerOption(View rootView) {
        autoChangeTimerCheckBox = (CheckBox) rootView.findViewById(R.id.autoChangeTimerStateCheckBox);
        autoChangeTimerCheckBox.setChecked(settings.isAutoChangeTimer());
        autoChangeTimerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setAutoChangeTimerState(isChecked);
            }
        });
    }

    /**
     * Plain stored flag, with no extra side effect on change.
     */
    private void initPlaySoundOption(View rootView) {
        playSoundCheckBox = (CheckBox) rootView.findViewById(R.id.playSoundWhenSessionEndCheckBox);
        playSoundCheckBox.setChecked(settings.isPlaySoundWhenSessionEnds());
        playSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setPlaySoundWhenSessionEnd(isChecked);
            }
        });
    }

    /**
     * Plain stored flag, like the sound option.
     */
    private void initVibrateOption(View rootView) {
        vibrateCheckBox = (CheckBox) rootView.findViewById(R.id.vibrateWhenSessionEndCheckBox);
        vibrateCheckBox.setChecked(settings.isVibrateWhenSessionEnds());
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setVibrateWhenSessionEnd(isChecked);
            }
        });
    }

    /**
     * The minutes and mode are read once into finals that seed the controls; later reads go back
     * to the store. The checkbox listener refers to breakValueView and breakSeekBar, which are
     * assigned further down. This works because the listener only runs when the user toggles,
     * after init has finished.
     */
    private void initBreakDurationOption(View rootView) {
        final int breakDuration = getBreakDurationMinutes();
        final boolean countForward = isBreakCountForward();

        breakCountForwardCheckBox = (CheckBox) rootView.findViewById(R.id.breakDurationCountForward);
        // Called before the listener is attached, so restoring the saved mode triggers neither a
        // save nor a snackbar.
        breakCountForwardCheckBox.setChecked(countForward);
        breakCountForwardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean countForward) {
                // This only warns; the new mode is still saved on the next line.
                if (settings.getCurrentState() != Timer.State.STOPPED) {
                    Snackbar.make(getView(), AppUtils.getString2(getContext(), R.string.New_value_take_effect_after_stop_current_task), Snackbar.LENGTH_LONG).show();
                }

                settings.setCountForwardBreakDuration(countForward);
                // A fixed length can only be edited when counting down, so both the tappable label
                // and the bar are switched off while counting forward.
                breakValueView.setEnabled(!countForward);
                breakSeekBar.setEnabled(!countForward);

                updateBreakDurationColors(countForward);
            }
        });

        breakUnitView = (TextView) rootView.findViewById(R.id.breakDurationUnitTextView);
        breakValueView = (TextView) rootView.findViewById(R.id.breakDurationValueTextView);
        breakValueView.setEnabled(!countForward);
        // The underline is the only visual sign that the number can be tapped to open the dialog.
        breakValueView.setPaintFlags(breakValueView.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        breakValueView.setText(Integer.toString(breakDuration));
        breakValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key "breakDuration" comes back as the "type" extra and picks the break
                // branch in applyDurationFromDialog. The current minutes are read fresh from the
                // store rather than from the captured breakDuration, so the dialog reflects any
                // earlier seek bar or dialog change.
                CountDialog countDialog = CountDialog.newInstance("breakDuration",
                        AppUtils.getString2(getContext(), R.string.Break_duration),
                        getBreakDurationMinutes(),
                        AppUtils.getString2(getContext(), R.string.minutes));

                FragmentManager tf = getActivity().getFragmentManager();
                // Request code 1 is the case onActivityResult handles; the target lets the dialog
                // deliver its result back to this fragment.
                countDialog.setTargetFragment(SettingsFragment.this, 1);
                countDialog.show(tf, "countDialog");
            }
        });

        breakSeekBar = (SeekBar) rootView.findViewById(R.id.breakDurationSeekBar);
        breakSeekBar.setEnabled(!countForward);
        // Progress is minutes minus one, so a 15-minute break sets progress 14.
        breakSeekBar.setProgress(breakDuration - 1);
        breakSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label changes while dragging; the store is written once, on release.
                breakValueView.setText(Integer.toString(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (settings.getCurrentState() != Timer.State.STOPPED) {
                    Snackbar.make(getView(), AppUtils.getString2(getContext(), R.string.New_value_take_effect_after_stop_current_task), Snackbar.LENGTH_LONG).show();
                }

                // Progress 14 is stored as (14 + 1) * 60 * 1000 = 900,000 ms.
                settings.setBreakDuration((seekBar.getProgress() + 1) * 60 * 1000);
            }
        });

        // Applies the starting colours; the checkbox listener only recolours on later toggles.
        updateBreakDurationColors(countForward);
    }

    /**
     * Mirrors the break option for work sessions, using the key "workDuration" and the
     * work-specific store calls.
     */
    private void initWorkDurationOption(View rootView) {
        final int workDuration = getWorkDurationMinutes();
        final boolean countForward = isWorkCountForward();

        workCountForwardCheckBox = (CheckBox) rootView.findViewById(R.id.workDurationCountForward);
        workCountForwardCheckBox.setChecked(countForward);
        workCountForwardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean countForward) {
                // This only warns; the mode is still saved right after.
                if (settings.getCurrentState() != Timer.State.STOPPED) {
                    Snackbar.make(getView(), AppUtils.getString2(getContext(), R.string.New_value_take_effect_after_stop_current_task), Snackbar.LENGTH_LONG).show();
                }

                settings.setCountForwardWorkDuration(countForward);
                workValueView.setEnabled(!countForward);
                workSeekBar.setEnabled(!countForward);

                updateWorkDurationColors(countForward);
            }
        });

        workUnitView = (TextView) rootView.findViewById(R.id.workDurationUnitTextView);
        workValueView = (TextView) rootView.findViewById(R.id.workSessionDurationValueTextView);
        workValueView.setEnabled(!countForward);
        workValueView.setPaintFlags(workValueView.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        workValueView.setText(Integer.toString(workDuration));
        workValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the work minutes read from the store at tap time.
                CountDialog countDialog = CountDialog.newInstance("workDuration",
                        AppUtils.getString2(getContext(), R.string.Work_session_duration),
                        getWorkDurationMinutes(),
                        AppUtils.getString2(getContext(), R.string.minutes));

                FragmentManager tf = getActivity().getFragmentManager();
                countDialog.setTargetFragment(SettingsFragment.this, 1);
                countDialog.show(tf, "countDialog");
            }
        });

        workSeekBar = (SeekBar) rootView.findViewById(R.id.workSessionDurationSeekBar);
        // A 25-minute session sets progress 24.
        workSeekBar.setProgress(workDuration - 1);
        workSeekBar.setEnabled(!countForward);
        workSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                workValueView.setText(Integer.toString(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (settings.getCurrentState() != Timer.State.STOPPED) {
                    Snackbar.make(getView(), AppUtils.getString2(getContext(), R.string.New_value_take_effect_after_stop_current_task), Snackbar.LENGTH_LONG).show();
                }

                // Progress 24 is stored as 25 * 60 * 1000 = 1,500,000 ms.
                settings.setWorkSessionDuration((seekBar.getProgress() + 1) * 60 * 1000);
            }
        });

        updateWorkDurationColors(countForward);
    }

    /**
     * Same colour rule as updateBreakDurationColors, applied to the work label and unit.
     */
    private void updateWorkDurationColors(boolean workForward) {
        if (workForward) {
            int color = AppUtils.getColor2(getContext(), R.color.settings_disabled_property_value_font);
            workUnitView.setTextColor(color);
            workValueView.setTextColor(color);
        } else {
            int color = AppUtils.getColor2(getContext(), R.color.settings_property_value_font);
            workUnitView.setTextColor(color);
            workValueView.setTextColor(color);
        }
    }

    /**
     * The flag is chosen from the value read back from the store after saving. It affects the
     * hosting activity's window at once, not only later screens.
     */
    private void setKeepScreenOn(boolean value) {
        settings.setPhoneKeepAwake(value);
        if (settings.isPhoneKeepAwake()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void setOpenFullScreenTimer(boolean value) {
        settings.setOpenFullScreenTimerAfterStartTask(value);
    }

    /**
     * Requests a notification update right after saving, so the status bar can reflect the new
     * choice.
     */
    private void setShowFastAddTaskInStatusbar(boolean value) {
        settings.setShowFastAddTaskInStatusBar(value);
        ObmedorService.requestNotificationUpdate(getContext());
    }

    private void setAutoChangeTimerState(boolean value) {
        // Warns but still saves on the next line; the message says the change takes effect after
        // the current task stops.
        if (settings.getCurrentState() != Timer.State.STOPPED) {
            Snackbar.make(getView(), AppUtils.getString2(getContext(), R.string.New_value_take_effect_after_stop_current_task), Snackbar.LENGTH_LONG).show();
        }
        settings.setAutoChangeTimerState(value);
    }

    private void setPlaySoundWhenSessionEnd(boolean value) {
        settings.setPlaySoundWhenSessionEnds(value);
    }

    private void setVibrateWhenSessionEnd(boolean value) {
        settings.setVibrateWhenSessionEnds(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Each init method binds its own views, and the durations' checkbox listeners only run
        // after all of them have finished.
        initAutoChangeTimerOption(rootView);
        initKeepScreenOnOption(rootView);
        initWorkDurationOption(rootView);
        initBreakDurationOption(rootView);
        initPlaySoundOption(rootView);
        initVibrateOption(rootView);
        initFullScreenTimerOption(rootView);
        initShowFastAddTaskOption(rootView);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1 is the request code used when either duration dialog is opened.
        switch (requestCode) {
            case 1:
                // Result of the duration dialog; anything but OK is passed on to the superclass
                if (resultCode == Activity.RESULT_OK) {
                    String valueName = data.getStringExtra("type");
                    // Falls back to 1 if the extra is missing; the key in "type" then decides
                    // which duration it updates.
                    int value = data.getIntExtra("value", 1);
                    applyDurationFromDialog(valueName, value);
                    break;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Gets the shared store from the context this fragment is attached to.
        settings = TimerManager.getInstance(context);
    }

    /**
     * Validates before applying: work must be 1 to 120 minutes and break 1 to 60; out-of-range
     * values and unknown keys change nothing. It updates the label, the seek bar and the store
     * together, so the three stay in agreement. For example, workDuration 45 sets the text "45",
     * progress 44, and 2,700,000 ms. Calling setProgress also fires onProgressChanged, which
     * writes the same text again. Unlike releasing the seek bar, this path shows no snackbar.
     */
    public void applyDurationFromDialog(String valueName, int value) {
        if (valueName.equals("workDuration")) {
            if (value > 0 && value <= 120) {
                workValueView.setText(Integer.toString(value));
                workSeekBar.setProgress(value - 1);
                settings.setWorkSessionDuration(value * 60 * 1000);
            }
        } else if (valueName.equals("breakDuration")) {
            if (value > 0 && value <= 60) {
                breakValueView.setText(Integer.toString(value));
                breakSeekBar.setProgress(value - 1);
                settings.setBreakDuration(value * 60 * 1000);
            }
        }
    }

    /**
     * Only delegates to the superclass; settings stays assigned after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
