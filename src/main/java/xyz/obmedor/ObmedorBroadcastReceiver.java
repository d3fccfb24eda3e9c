/*
 * Handles three broadcast actions. After boot it restarts the service and re-arms the alarm and
 * the reminder. An alarm broadcast is deduplicated by its time, then shows the main screen,
 * vibrates, wakes the screen and plays a sound as settings allow, and schedules the next alarm. A
 * reminder broadcast is recorded and forwarded to ObmedorService, which posts the notifications.
 * Every broadcast first asks the service to refresh its status-bar notification, and all
 * scheduling goes through the TimerManager singleton.
 */
package xyz.obmedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.TaskStackBuilder;

import java.util.Date;

import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.util.AppUtils;
import xyz.obmedor.views.MainActivity;

public class ObmedorBroadcastReceiver extends BroadcastReceiver {
    // Briefly turns the screen on
    private void wakeDevice(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The acquire itself switches the screen on, so the lock need not be kept.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
        wakeLock.acquire();
        wakeLock.release();
    }

    private void vibrateDevice(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern starts at once, vibrates 400 ms, pauses 300 ms and vibrates 400 ms; -1 plays
        // it once without repeating.
        long[] pattern = {0, 400, 300, 400};
        vibrator.vibrate(pattern, -1);
    }

    private void playAlarmSound(Context context) {
        MediaPlayer mp = MediaPlayer.create(context, R.raw.alarm);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // No reference to the player outlives this method, so it is freed here once the sound
        // ends.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    private void startMainActivity(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("isAlarmStart", true);
        TaskStackBuilder.create(context).addNextIntentWithParentStack(notificationIntent).startActivities();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock =
                pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "obmedor_wake_lock");

        String action = intent.getAction();
        TimerManager tm = TimerManager.getInstance(context);
        // This is sent for every action, even ones not handled below.
        ObmedorService.requestNotificationUpdate(context);

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            AppUtils.startService(context);
            tm.rescheduleAlarm();
            tm.scheduleRemaindNotification();

        } else if (action.equals("xyz.obmedor.START_ALARM")) {
            // A missing extra reads as 0. The nonzero check below means a zero stored time never
            // counts as a repeat.
            long timeToAlarm = intent.getLongExtra("timeToAlarm", 0);
            long lastTimePlayedAlarm = tm.getLastTimePlayedAlarm();
            // The same alarm was already handled
            if (lastTimePlayedAlarm != 0 && lastTimePlayedAlarm == timeToAlarm) {
                if (wakeLock.isHeld())
                    wakeLock.release();
                return;
            }
            // The time is recorded before any effect runs, so a second delivery with the same time
            // returns early.
            tm.setLastTimePlayedAlarm(timeToAlarm);
            if (!tm.isSessionActive())
                startMainActivity(context);
            if (tm.isVibrateWhenSessionEnds())
                vibrateDevice(context);
            wakeDevice(context);
            if (tm.isPlaySoundWhenSessionEnds())
                playAlarmSound(context);
            tm.rescheduleAlarm();

        } else if (action.equals("xyz.obmedor.START_REMAINDER")) {
            // The same time is passed on as an extra, so the service queries tasks for exactly
            // that moment; then the next reminder is scheduled.
            long timeToRemaind = intent.getLongExtra("timeToRemaind", 0);
            Date timeToRemaindDate = new Date(timeToRemaind);
            Intent notificationIntent = new Intent(context, ObmedorService.class);
            notificationIntent.setAction("xyz.obmedor.UPDATE_REMAINDER_NOTIFICATION");
            notificationIntent.putExtra("timeToRemaind", timeToRemaind);
            tm.setLastRemaindDate(timeToRemaindDate);
            context.startService(notificationIntent);
            tm.scheduleRemaindNotification();
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
