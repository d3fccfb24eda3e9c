/*
 * Keeps one shared timer controller that sits between the UI, the SharedPreferences settings and
 * the Realm timer events. getInstance sets it up only on the first call: it runs the schema
 * migration, adjusts settings for upgraded installs, fills the caches through refreshAll and loads
 * the colors. startTimer, pauseTimer and stopTimer each append a TimeEvent through TaskDao, then
 * refresh the caches and reschedule the start alarm. Queries such as state, elapsed and remaining
 * time, progress and colors are built from the cached action, start date, durations and flags.
 * Most of these fall back to the global preferences when there is no current action.
 */
package xyz.obmedor.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import io.realm.Realm;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.obmedor.R;
import xyz.obmedor.ObmedorBroadcastReceiver;
import xyz.obmedor.data.dao.ReminderDao;
import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.model.TimeEvent;
import xyz.obmedor.model.Timer;
import xyz.obmedor.util.AppUtils;
import xyz.obmedor.util.TimeUtils;

public class TimerManager {
	/**
	 * Created eagerly. It has no context until the first getInstance call supplies one.
	 */
	private static final TimerManager instance = new TimerManager();

	/**
	 * Stays null until getInstance first runs, and getInstance uses that null to detect the first
	 * call.
	 */
	private Context context;
	private int workColor;
	private int breakColor;
	private int workDarkColor;
	private int breakDarkColor;
	private int whiteColor;
	/**
	 * Uses a separate loaded flag because null is a valid cached value, meaning no current action.
	 */
	private String currentActionId = null;
	private boolean currentActionIdLoaded = false;
	/**
	 * A null value means not loaded yet. Callers then query the database directly.
	 */
	private Timer.State cachedState = null;
	private boolean startDateLoaded = false;
	private Date startDate = null;
	private boolean sessionActive;
	/**
	 * These caches use null to mean not loaded. refreshCachedDurations clears and refills them.
	 */
	private Boolean cachedIsWorkCountingForward = null;
	private Integer cachedWorkDuration = null;
	private Boolean cachedIsBreakCountingForward = null;
	private Integer cachedBreakDuration = null;
	private String cachedActionTitle = null;
	private Boolean cachedAutoChange = null;


	public static TimerManager getInstance(Context context){
		if (instance.context == null) {
			instance.context = context;
			// Opening the default Realm runs ObmedorMigration. The result is 0 when no migration
			// ran.
			long prevVersion = RealmMigrator.migrateAndGetPreviousVersion(context);
			if (prevVersion > 0){
				//migration was needed. Requires some other migrations
				instance.putLongPreference("prevDbVersion", prevVersion);
				// Example: a stored break duration of 0 turns on count forward for breaks and
				// resets the break duration to 180000 ms (3 minutes). A missing key reads as the
				// 180000 default, which is above 0, so count forward stays off.
				if (prevVersion < 21){
					// derive the global count forward settings from the stored durations
						if (instance.getBreakDuration() > 0){
							instance.setCountForwardBreakDuration(false);
						} else {
							instance.setCountForwardBreakDuration(true);
							instance.setBreakDuration(180000);
						}
						if (instance.getWorkSessionDuration() > 0){
							instance.setCountForwardWorkDuration(false);
						} else {
							instance.setCountForwardWorkDuration(true);
							// 1500000 ms is 25 minutes, the same as the getWorkSessionDuration
							// default.
							instance.setWorkSessionDuration(1500000);
						}

					SharedPreferences sharedPreferences = instance.getPreferences();
					if (sharedPreferences != null){
						if (!sharedPreferences.contains("isShowFastAddTaskInStatusBar")) {
							//turn the status bar shortcut on for existing users
							instance.setShowFastAddTaskInStatusBar(true);
						}
					}
				}
			}

			//migrations run before refreshAll, which reads the database
			instance.refreshAll();
			// Runs after refreshAll, so the color fields hold 0 until this point.
			instance.whiteColor = AppUtils.getColor2(context, R.color.white);
			instance.workColor = AppUtils.getColor2(context, R.color.work_color);
			instance.workDarkColor = AppUtils.getColor2(context, R.color.work_dark_color);
			instance.breakColor = AppUtils.getColor2(context, R.color.break_color);
			instance.breakDarkColor = AppUtils.getColor2(context, R.color.break_dark_color);
		}
		return instance;
	}

	private TimerManager() {
		// Exists only to defeat instantiation.
	}

	private Realm openRealm() {
		// Each caller gets its own instance and has to close it. Every method here closes it
		// before returning, except getCurrentActionElapsed, which uses the caller's Realm.
		return Realm.getDefaultInstance();
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences("xyz.obmedor.preferences", Context.MODE_PRIVATE);
	}

	private void putIntPreference(String name, int value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt(name, value);
		// commit writes synchronously before returning, so a read straight after sees the new
		// value. Its boolean result is not checked.
		editor.commit();
	}

	private void putLongPreference(String name, long value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putLong(name, value);
		editor.commit();
	}

	private void putStringPreference(String name, String value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(name, value);
		editor.commit();
	}

	private void putBooleanPreference(String name, boolean value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	private int getIntPreference(String name, int defaultValue) {
		return getPreferences().getInt(name, defaultValue);
	}

	private String getStringPreference(String name, String defaultValue) {
		return getPreferences().getString(name, defaultValue);
	}

	private boolean getBooleanPreference(String name, boolean defaultValue) {
		return getPreferences().getBoolean(name, defaultValue);
	}

	private long getLongPreference(String name, int defaultValue) {
		return getPreferences().getLong(name, defaultValue);
	}

	public boolean isShowFastAddTaskInStatusBar(){
		return getBooleanPreference("isShowFastAddTaskInStatusBar", false);
	}

	private PendingIntent createStartAlarmIntent(long timeToAlarm){
		Intent intent = new Intent(context, ObmedorBroadcastReceiver.class);
		intent.setAction("xyz.obmedor.START_ALARM");
		intent.putExtra("timeToAlarm", timeToAlarm);
		// Request code 1 plus FLAG_UPDATE_CURRENT makes every call refer to the same
		// PendingIntent, only replacing the extra. Extras do not count when intents are matched,
		// so cancelStartAlarm can pass 0 and still cancel it.
		return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent createRemainderIntent(long timeToRemaind){
		Intent intent = new Intent(context, ObmedorBroadcastReceiver.class);
		intent.setAction("xyz.obmedor.START_REMAINDER");
		intent.putExtra("timeToRemaind", timeToRemaind);
		// Request code 2 keeps this separate from the start alarm, so scheduling one never
		// replaces the other.
		return PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Schedule a time to start an alarm
	 * @param time: time in milliseconds
	 */
	private void scheduleStartAlarm(long time){
		AlarmManager startAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent startAlarmIntent = createStartAlarmIntent(time);
		// if time == 0, cancel the scheduled alarm first
		if (time == 0){
			cancelStartAlarm();
		}

		// From API 19 on, set may be delayed by the system, so setExact is used to fire on time.
		if (Build.VERSION.SDK_INT >= 19){
			startAlarm.setExact(AlarmManager.RTC_WAKEUP, time, startAlarmIntent);
		} else {
			startAlarm.set(AlarmManager.RTC_WAKEUP, time, startAlarmIntent);
		}
	}

	private void scheduleRemainderAlarm(long timeToRemaind){
		AlarmManager remainder = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent remainderIntent = createRemainderIntent(timeToRemaind);
		if (Build.VERSION.SDK_INT >= 19){
			remainder.setExact(AlarmManager.RTC_WAKEUP, timeToRemaind, remainderIntent);
		} else {
			remainder.set(AlarmManager.RTC_WAKEUP, timeToRemaind, remainderIntent);
		}
	}

	// Session speeds ****************************************************************

	//global work session duration, stored in the preferences
	public synchronized int getWorkSessionDuration(){
		// 60 * 25 seconds is 1500000 ms.
		int defaultDuration = (int) TimeUnit.SECONDS.toMillis(60 * 25);
		return getIntPreference("workSessionDuration", defaultDuration);
	}

	public synchronized boolean isCountingForwardWork(){
		return getBooleanPreference("isCountForwardWorkDuration", false);
	}

	public synchronized boolean isCountingForwardBreak(){
		return getBooleanPreference("isCountForwardBreakDuration", false);
	}

	/**
	 * Order of lookup: the cache first, then the global preference when there is no action, then
	 * the break duration of the action's event. An event value of 0 is replaced by the global
	 * duration unless the global break count forward is on. Example: 0 with count forward off
	 * gives the 180000 default.
	 */
	public synchronized int getCurrentBreakDuration(){
		if (cachedBreakDuration != null){
			return cachedBreakDuration;
		}
		String actionId = getCurrentActionId();
		if (actionId == null) {
			//also global timer
			return getBreakDuration();
		}
		Realm realm = openRealm();
		TaskDao taskDao = new TaskDao(realm);
		int duration = taskDao.getReminder(actionId).getPauseDuration();
		realm.close();
		if (duration == 0){
			if (isCountingForwardBreak()){
				duration = 0;
			} else {
				duration = getBreakDuration();
			}
		}

		return duration;
	}

	public synchronized int getBreakDuration(){
		// 60 * 3 seconds is 180000 ms.
		int defaultDuration = (int) TimeUnit.SECONDS.toMillis(60 * 3);
		return getIntPreference("breakDuration", defaultDuration);
	}

	public void cancelStartAlarm(){
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createStartAlarmIntent(0));
	}

	/**
	 * The alarm is set only for a countdown that has not run out. Example: a 1500000 ms work
	 * session 600000 ms in leaves 900000, so the alarm fires 15 minutes from now. A remaining time
	 * of exactly 0 schedules it for now.
	 */
	public void rescheduleAlarm(){
		Timer.State state = getCurrentState();
		if (state == Timer.State.STOPPED){
			cancelStartAlarm();
			return;
		}

		// don't schedule an alarm when counting forward ever!
		if (isCountingForward()) {
			cancelStartAlarm();
			return;
		}
		long elapsed = getRemainingTime();
		if (elapsed < 0){
			cancelStartAlarm();
			return;
		}
		scheduleStartAlarm(TimeUtils.nowMillis() + elapsed);
	}


	public long getLastTimePlayedAlarm() {
		return getLongPreference("lastTimePlayedAlarm", 0);
	}


	public Date getLastRemaindDate(){
		Date result = null;
		// A stored 0 means never set, and is returned as null.
		long timestamp = getLongPreference("lastRemaindDate", 0);
		if (timestamp != 0){
			result = new Date(timestamp);
		}
		return result;
	}

	public void scheduleRemaindNotification(){
		Date lastRemaindDate = getLastRemaindDate();
		Date startingSearchFromDate = new Date();
		// The search starts at the last reminder date only if one exists and is not in the future.
		// Otherwise it starts now.
		if (lastRemaindDate == null || lastRemaindDate.getTime() > TimeUtils.nowMillis()){
			// remaind was never set
		} else {
			startingSearchFromDate = lastRemaindDate;
		}
		Realm realm = openRealm();
		TaskDao taskDao = new TaskDao(realm);
		// This Date is read before the Realm closes below.
		Date remainderTime = taskDao.findNextNotifyTime(startingSearchFromDate);

		if (remainderTime == null){
			// if nothing to remaind, check again in 20 minutes for a new remainder
			scheduleRemainderAlarm(TimeUtils.nowMillis() + (1000 * 60 * 20));
		} else {
			scheduleRemainderAlarm(remainderTime.getTime());
		}

		realm.close();
	}

	/**
	 * Stores the time the alarm was last played.
	 * @param timeIntent time of the played alarm
	 */
	public void setLastTimePlayedAlarm(long timeIntent) {
		putLongPreference("lastTimePlayedAlarm", timeIntent);
	}

	public void setLastRemaindDate(Date value){
		// The value must not be null, because getTime is called on it.
		putLongPreference("lastRemaindDate", value.getTime());
	}

	public synchronized void refreshAll(){
		// The action id is refreshed first because every later refresh calls getCurrentActionId,
		// which then returns the fresh cached value instead of querying again.
		refreshActionId();
		refreshCachedDurations();
		refreshStartDate();
		refreshCachedState();
		refreshTimerLabel();
		refreshCachedAutoChange();
	}

	public synchronized void refreshTimerLabel(){
		// The cache is cleared first, or getCurrentActionTitle would return the old title.
		cachedActionTitle = null;
		cachedActionTitle = getCurrentActionTitle();
	}

	private void refreshStartDate(){
		// The flag is cleared first so getCurrentStartDate reads the database instead of the stale
		// cache.
		startDateLoaded = false;
		startDate = getCurrentStartDate();
		startDateLoaded = true;
	}

	private void refreshActionId() {
		currentActionIdLoaded = false;
		currentActionId = getCurrentActionId();
		currentActionIdLoaded = true;
	}

	private void refreshCachedState(){
		cachedState = null;
		cachedState = queryStateFromDb();
	}

	private void refreshCachedDurations(){
		// All four are cleared before reloading, because each getter returns its cache whenever it
		// is not null.
		cachedBreakDuration = null;
		cachedWorkDuration = null;
		cachedIsBreakCountingForward = null;
		cachedIsWorkCountingForward = null;

		cachedIsBreakCountingForward = isBreakCountingForward();
		cachedIsWorkCountingForward = isWorkCountingForward();

		cachedWorkDuration = getCurrentWorkDuration();
		cachedBreakDuration = getCurrentBreakDuration();
	}

	private void refreshCachedAutoChange(){
		cachedAutoChange = null;
		cachedAutoChange = isAutoChangeActive();
	}

	public boolean isSessionActive() {
		return sessionActive;
	}

	/**
	 * @return if should show rate dialog
	 */
	public boolean shouldShowRateDialog(){
		// The rate history is an array of {date in ms, result}. A first call with no history
		// stores "later" for now and returns false, so the dialog can come up at the earliest 3
		// days later.
		JSONArray history = loadRateHistory();
		Date now = new Date();
		long dueTime = 0;
		if (history == null){
			//no history yet: record it as "later" and don't ask now
			addRateHistory(now, "later");
			return false;
		}

		//wait for at least 7 completed tasks before suggesting to rate this app
		Realm realm = openRealm();
		TaskDao taskDao = new TaskDao(realm);
		int completedTasksCount = taskDao.countCompleted();
		realm.close();
		// Fewer than 7 completed tasks always blocks the dialog, whatever the history holds.
		if (completedTasksCount < 7){
			return false;
		}

		try {
			JSONObject lastRecord = history.getJSONObject(history.length() - 1);
			long lastRecordTime = lastRecord.getLong("date");
			Date lastRecordDate = new Date(lastRecordTime);
			String lastRecordResult = lastRecord.getString("result");
			//for any other result the dialog is shown
			dueTime = now.getTime() - 1;

			//if history is longer then 1 and there are 3 "no" then it passed max amount
			// or 3 "yes" answers
			if (history.length() > 1) {
				int counterYes = 0;
				int counterNo = 0;
				for (int i = 0; i < history.length(); i++) {
					if (history.getJSONObject(i).getString("result").equals("no")) {
						counterNo++;
					}
					if (history.getJSONObject(i).getString("result").equals("yes")) {
						counterYes++;
					}
				}
				// Three answers of the same kind anywhere in the history stop all further prompts.
				if (counterYes >= 3) {
					return false;
				}
				if (counterNo >= 3) {
					return false;
				}
			}

			if (lastRecordResult.equals("yes")){
				// ask again in 2 months
				dueTime = lastRecordDate.getTime() + (86400000L * 60);
			}

			if (lastRecordResult.equals("later")){
				// ask again in 3 days
				dueTime = lastRecordDate.getTime() + (86400000L * 3);
			}

			if (lastRecordResult.equals("no")){
				// ask again in 15 days
				dueTime = lastRecordDate.getTime() + (86400000L * 15);
			}

		} catch (JSONException e) {
			// A malformed record suppresses the dialog instead of failing the caller.
			e.printStackTrace();
			return false;
		}

		return now.getTime() >= dueTime;
	}

	public synchronized Date getCurrentStartDate(){
		// Without the cache, the start date comes from the latest event of any action, or is null
		// when that event is a stop. This path does not fill the cache; refreshStartDate does.
		if (startDateLoaded){
			return startDate;
		}
		Realm realm = openRealm();
		ReminderDao reminderDao = new ReminderDao(realm);
		TimeEvent timeEvent = reminderDao.getLatestReminder();
		Date date;
		if (timeEvent != null && !timeEvent.getType().equals("stop")) {
			date = timeEvent.getDateTime();
		} else {
			date = null;
		}
		realm.close();
		return date;
	}

	public synchronized long getCurrentActionElapsed(io.realm.Realm realm){
		// The caller owns the Realm and has to keep it open while the returned total is computed.
		TaskDao taskDao = new TaskDao(realm);
		String actionId = getCurrentActionId();
		if (actionId == null) {
			return 0;
		}
		Timer t = taskDao.findTaskById(actionId);
		return t.totalDuration();
	}

	public synchronized Date fixStartDate(){
		Realm realm = openRealm();
		TaskDao taskDao = new TaskDao(realm);
		Timer timer = taskDao.findTaskById(getCurrentActionId());
		// startTimer opens its own Realm while this one is still open. For an action that is
		// already running it returns the existing start date without adding an event.
		Date date = startTimer(timer);
		realm.close();
		rescheduleAlarm();
		return date;
	}


	/**
	 * Starts a new timer or resumes an old Timer
	 * @param timer the timer to start
	 * @return the start date
	 */
	public synchronized Date startTimer(Timer timer){
		String oldActionId = getCurrentActionId();
		Timer.State currentState = getCurrentState();
		//don't change state in case the current timer is the timer trying to start
		if (oldActionId != null && oldActionId.equals(timer.getTitle()) && currentState == Timer.State.RUNNING){
			return getCurrentStartDate();
		}
		String newActionId = timer.getTitle();
		// Switching to another action first ends the old one with a stop event. A paused or
		// stopped same action just gets a new start event.
		if (oldActionId != null && !oldActionId.equals(newActionId)){
			stopTimer();
		}
		Date newStart = TimeUtils.nowDate();

		// Durations and auto change come through the cached getters, so resuming a paused action
		// reuses the values stored on its pause event. The two count-forward flags always come
		// from the global preferences.
		boolean autoChange = isAutoChangeActive();
		boolean countForwardWork = isCountingForwardWork();
		boolean countForwardBreak = isCountingForwardBreak();

		int workDuration = getCurrentWorkDuration();
		int breakDuration = getCurrentBreakDuration();

		Realm realm = openRealm();
		TaskDao taskDao = new TaskDao(realm);
		taskDao.addReminder(newActionId, "start", newStart, countForwardWork, workDuration, countForwardBreak, breakDuration, autoChange);
		realm.close();
		// Refreshing before rescheduling makes the alarm use the new event's state and durations.
		refreshAll();
		rescheduleAlarm();

		return newStart;
	}


	public synchronized void setWorkSessionDuration(int speed){
		putIntPreference("workSessionDuration", speed);
		// While an action is active, the refreshed duration is the one from its event, so the new
		// preference only applies when there is no action.
		refreshCachedDurations();
	}

	/**
	 * Add new rate history.
	 * This entry will count now most recent version of the history
	 * @param ratingDate Date of the rate, most likely today's date
	 * @param result Rate results: "yes", "no", "later"
	 */
	public void addRateHistory(Date ratingDate, String result){
		JSONObject data;
		// New records go at the end, so the last element is always the most recent answer, which
		// shouldShowRateDialog relies on.
		JSONArray history = loadRateHistory();
		if (history == null){
			history = new JSONArray();
		}
		data = new JSONObject();
		try {
			data.put("date", ratingDate.getTime());
			data.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// append data to the end of the array
		history.put(data);

		//save history
		putStringPreference("rateHistory", history.toString());
	}

	/**
	 *
	 * @return array with format of rate history, or null
	 */
	private JSONArray loadRateHistory(){
		// Returns null both when nothing is stored and when the stored text is not a valid JSON
		// array.
		String rateHistoryStringified = getStringPreference("rateHistory", null);
		JSONArray history = null;
		if (rateHistoryStringified != null){
			try {
				history = new JSONArray(rateHistoryStringified);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return history;
	}

	public synchronized void setPhoneKeepAwake(boolean value){
		putBooleanPreference("phoneKeepAwake", value);
	}

	public synchronized Date stopTimer(){
		Date time = null;
		Timer.State currentState = getCurrentState();
		// Already stopped means no event is written and null is returned.
		if (currentState != null && currentState != Timer.State.STOPPED){
			String oldActionId = getCurrentActionId();
			Realm realm = openRealm();
			TaskDao taskDao = new TaskDao(realm);
			time = TimeUtils.nowDate();
			// A stop event carries zero durations and false flags. The duration getters treat a
			// stop event as no action and use the global settings instead.
			taskDao.addReminder(oldActionId, "stop", time, false, 0, false, 0, false);
			realm.close();
			refreshAll();
			rescheduleAlarm();
		}
		return time;
	}




	public synchronized void setBreakDuration(int speed){
		putIntPreference("breakDuration", speed);
		refreshCachedDurations();
	}

	public synchronized void setAutoChangeTimerState(boolean autoChange){
		putBooleanPreference("autoChangeTimerState", autoChange);
		refreshCachedAutoChange();
	}

	public synchronized Date pauseTimer(){
		Realm realm = openRealm();
		String oldAction = getCurrentActionId();
		TaskDao taskDao = new TaskDao(realm);
		TimeEvent timeEvent = taskDao.getReminder(oldAction);
		// The caches are refreshed before throwing, so later calls do not keep using an action id
		// with no event.
		if (timeEvent == null){
			realm.close();
			refreshAll();
			throw new RuntimeException("Can't find action!");
		}

		Date date = TimeUtils.nowDate();
		int breakDuration = getCurrentBreakDuration();
		boolean countForwardBreak = isCountingForwardBreak();
		// The work count-forward flag, run duration and auto change flag are copied from the
		// current event, so they carry over into the break. This call has to come before
		// realm.close, because the Realm object timeEvent cannot be read after its Realm is
		// closed.
		taskDao.addReminder(oldAction, "pause", date, timeEvent.isPausable(), timeEvent.getRunDuration(), countForwardBreak, breakDuration, timeEvent.isActive());

		realm.close();
		refreshAll();
		rescheduleAlarm();
		return date;
	}

	public void setVibrateWhenSessionEnds(boolean vibrate){
		putBooleanPreference("isVibrateWhenSessionEnds", vibrate);
	}

	public synchronized String getCurrentActionId(){
		String result;
		// When not loaded, the action is taken from the latest event of any timer, and it is null
		// if that event is a stop. The result is not cached here; refreshActionId does that.
		if (currentActionIdLoaded){
			result = currentActionId;
		} else {
			Realm realm = openRealm();
			ReminderDao reminderDao = new ReminderDao(realm);
			TimeEvent timeEvent = reminderDao.getLatestReminder();
			if (timeEvent== null || timeEvent.getType().equals("stop")){
				result = null;
			} else {
				result = timeEvent.getTimer().getTitle();
			}
			realm.close();
		}

		return result;
	}

	public synchronized String getCurrentActionTitle(){
		// Only a non-null title is served from the cache, so with no action every call checks the
		// database again.
		if (cachedActionTitle != null){
			return cachedActionTitle;
		}
		String actionId = getCurrentActionId();
		if (actionId == null){
			return null;
		}
		Realm realm = openRealm();
		TaskDao taskDao = new TaskDao(realm);
		// The title is the action id. The label is the text shown for it.
		String title = taskDao.findTaskById(actionId).getLabel();
		realm.close();
		return title;
	}

	public void setPlaySoundWhenSessionEnds(boolean play) {
		putBooleanPreference("isPlaySoundWhenSessionEnds", play);
	}

	public synchronized Timer.State getCurrentState(){
		Timer.State state;
		// With auto change on, the state is worked out by Timer.stateAt from the event state, the
		// start time and both durations. It can therefore switch between work and break as time
		// passes, without any new event.
		if (isAutoChangeActive()) {
			// if auto change is active, change break to work and vice verse whenever it's time
			Date startDate = getCurrentStartDate();
			if (startDate == null){
				state = Timer.State.STOPPED;
			} else {
				if (cachedState != null){
					state = Timer.stateAt(cachedState, startDate.getTime(), isWorkCountingForward(), getCurrentWorkDuration(), isBreakCountingForward(), getCurrentBreakDuration());
				} else {
					//no cached state yet
					state = Timer.stateAt(queryStateFromDb(), startDate.getTime(), isWorkCountingForward(), getCurrentWorkDuration(), isBreakCountingForward(), getCurrentBreakDuration());
				}
			}
		} else {
			if (cachedState != null){
				state = cachedState;
			} else {
				//no cached state yet
				state = queryStateFromDb();
			}
		}
		return state;
	}

	private Timer.State queryStateFromDb(){
		Timer.State state;
		String actionId = getCurrentActionId();
		if (actionId == null){
			return Timer.State.STOPPED;
		}

		Realm realm = openRealm();
		TaskDao taskDao = new TaskDao(realm);
		Timer task = taskDao.findTaskById(actionId);
		// Uses the latest event of this action's timer, which can differ from the latest event
		// overall that getCurrentActionId reads. Event types other than start, stop or pause
		// throw.
		TimeEvent timeEvent = task.findLatestEvent();
		if (timeEvent == null){
			state = Timer.State.STOPPED;
		} else {
			String type = timeEvent.getType();
			switch (type) {
				case "start":
					state = Timer.State.RUNNING;
					break;
				case "stop":
					state = Timer.State.STOPPED;
					break;
				case "pause":
					state = Timer.State.PAUSED;
					break;
				default:
					throw new RuntimeException("Doesn't implemented! " + type);
			}
		}
		realm.close();
		return state;
	}

	public void setShowFastAddTaskInStatusBar(boolean show){
		putBooleanPreference("isShowFastAddTaskInStatusBar", show);
	}

	public void setOpenFullScreenTimerAfterStartTask(boolean open){
		putBooleanPreference("isOpenFullScreenTimerAfterStartTask", open);
	}

	public synchronized void setCountForwardWorkDuration(boolean countForward){
		putBooleanPreference("isCountForwardWorkDuration", countForward);
		refreshCachedDurations();
	}

	public synchronized long getRemainingTime(){
		Timer.State currentTimerState = getCurrentState();
		long remainingTime;

		switch (currentTimerState){
			case RUNNING:
				if (isWorkCountingForward()){
					remainingTime = 0;
				} else {
					int totalDuration = getCurrentWorkDuration();
					long elapsedTime = getElapsedTime();
					// Can go negative once the session overruns. Example: 1500000 ms of work with
					// 1600000 elapsed gives -100000, and rescheduleAlarm then cancels the alarm.
					remainingTime = totalDuration - elapsedTime;
				}
				break;
			case PAUSED:
				if (isBreakCountingForward()){
					remainingTime = 0;
				} else {
					int totalDuration = getCurrentBreakDuration();
					long elapsedTime = getElapsedTime();
					remainingTime = totalDuration - elapsedTime;
				}
				break;
			case STOPPED:
				if (isWorkCountingForward()){
					remainingTime = 0;
				} else {
					// While stopped, the full work duration counts as remaining.
					remainingTime = getCurrentWorkDuration();
				}
				break;
			default:
				throw new RuntimeException("Doesn't implemented! " + currentTimerState);
		}
		return remainingTime;
	}

	public synchronized void setCountForwardBreakDuration(boolean countForward){
		putBooleanPreference("isCountForwardBreakDuration", countForward);
		refreshCachedDurations();
	}

	public synchronized long getElapsedTime(){
		Timer.State currentTimerState = getCurrentState();
		long elapsedTime = 0;
		long currentMillis;
		switch (currentTimerState){
			case RUNNING:
			case PAUSED:
				Date start = getCurrentStartDate();
				// Auto change measures the time inside the current work or break phase with
				// Timer.durationAt, not the time since the start event.
				if (isAutoChangeActive()){
					//auto change the state to break / work if needed
					elapsedTime = Timer.durationAt(queryStateFromDb(), start.getTime(), isWorkCountingForward(), getCurrentWorkDuration(), isBreakCountingForward(), getCurrentBreakDuration());
				} else {
					currentMillis = TimeUtils.nowMillis();
					// RUNNING and PAUSED expect a start date. Without one, start.getTime throws.
					elapsedTime = currentMillis - start.getTime();
				}
				break;
			case STOPPED:
				elapsedTime = 0;
				break;
			default:
				throw new RuntimeException("Doesn't implemented! " + currentTimerState);
		}
		return elapsedTime;
	}

	public void setSessionActive(boolean sessionActive) {
		this.sessionActive = sessionActive;
	}

	public synchronized float getProgress(){
		float progress;

		if (isCountingForward()){
			progress = 0 ;
		} else {
			long elapsedTime = getTotalDuration();
			// Gives a percentage. Example: 300000 ms elapsed of a 1500000 ms total is 300000 /
			// 15000 = 20. Because the division is in float, a total of 0 gives Infinity or NaN,
			// not an exception.
			progress = getElapsedTime() / ((float) elapsedTime / 100);

		}
		return progress;
	}

	/**
	 * Time shown for the current state: the remaining time,
	 * or the elapsed time when the current state counts forward.
	 * When stopped it's the work duration.
	 */
	public long getDisplayTime(){
		Timer.State currentTimerState = getCurrentState();

		switch (currentTimerState) {
			case RUNNING:
				if (isWorkCountingForward()) {
					return getElapsedTime();
				} else {
					return getRemainingTime();
				}
			case PAUSED:
				if (isBreakCountingForward()) {
					return getElapsedTime();
				} else {
					return getRemainingTime();
				}
			case STOPPED:
				return getCurrentWorkDuration();
			default:
				throw new RuntimeException("Doesn't implemented! " + currentTimerState);
		}
	}

	public long getTotalDuration(){
		Timer.State currentTimerState = getCurrentState();
		switch (currentTimerState){
			case RUNNING:
				return getCurrentWorkDuration();
			case PAUSED:
				return getCurrentBreakDuration();
			case STOPPED:
				// Stopped uses the work duration, the same as running, so the display shows a full
				// work session.
				return getCurrentWorkDuration();
			default:
				throw new RuntimeException("Doesn't implemented! " + currentTimerState);
		}
	}

	public boolean isCountingForward(){
		Timer.State currentState = getCurrentState();
		switch (currentState){
			case RUNNING:
				return isWorkCountingForward();
			case PAUSED:
				return isBreakCountingForward();
			case STOPPED:
				// Stopped counts as a countdown, so getProgress divides its 0 elapsed time by the
				// work duration and returns 0.
				return false;
			default:
				throw new RuntimeException("Doesn't implemented! " + currentState);
		}
	}

	public String formatTimeLeft(){
		long displayTime = getDisplayTime();

		return TimeUtils.formatMinutesSeconds(displayTime);
	}

	public synchronized boolean isFinished(){
		long timeLeft = getDisplayTime();
		// A counting-forward phase displays its elapsed time, so in that case this is true only
		// while the elapsed time is 0 or less.
		return timeLeft <= 0;
	}

	public int getCurrentColor(){
		Timer.State currentTimerState = getCurrentState();
		int backgroundColor;
		switch (currentTimerState){
			case RUNNING:
				backgroundColor = workColor;
				break;
			case PAUSED:
				backgroundColor = breakColor;
				break;
			case STOPPED:
				// Stopped uses the break color, not the work color.
				backgroundColor = breakColor;
				break;
			default:
				throw new RuntimeException("Doesn't implemented! " + currentTimerState);
		}
		return backgroundColor;
	}


	public int getCurrentDarkColor(){
		Timer.State currentTimerState = getCurrentState();
		int color;
		switch (currentTimerState){
			case RUNNING:
				// A finished phase switches to white, the same as stopped.
				if (isFinished()) {
					color = whiteColor;
				} else {
					color = workDarkColor;
				}
				break;
			case PAUSED:
				if (isFinished()) {
					color = whiteColor;
				} else {
					color = breakDarkColor;
				}
				break;
			case STOPPED:
				color = whiteColor;
				break;
			default:
				throw new RuntimeException("Doesn't implemented! " + currentTimerState);
		}
		return color;
	}


	public synchronized boolean isPhoneKeepAwake(){
		// A default of true means the feature is on until the user turns it off. The same applies
		// to the flags below.
		return getBooleanPreference("phoneKeepAwake", true);
	}

	public boolean isVibrateWhenSessionEnds(){
		return getBooleanPreference("isVibrateWhenSessionEnds", true);
	}

	public boolean isPlaySoundWhenSessionEnds(){
		return getBooleanPreference("isPlaySoundWhenSessionEnds", true);
	}

	public boolean isOpenFullScreenTimerAfterStartTask(){
		return getBooleanPreference("isOpenFullScreenTimerAfterStartTask", true);

	}

	public synchronized boolean isAutoChangeTimer(){
		return getBooleanPreference("autoChangeTimerState", true);
	}

	public synchronized boolean isWorkCountingForward(){
		if (cachedIsWorkCountingForward != null){
			return cachedIsWorkCountingForward;
		}
		String actionId = getCurrentActionId();
		if (actionId == null){
			//also global timer
			return isCountingForwardWork();
		}
		Realm realm = openRealm();
		TaskDao taskDao = new TaskDao(realm);
		// Reads the event's pausable field, which the migration set to true for events with a zero
		// run duration. Only this per-action branch fills the cache.
		boolean result = taskDao.getReminder(actionId).isPausable();
		realm.close();
		cachedIsWorkCountingForward = result;
		return result;
	}

	public synchronized boolean isBreakCountingForward(){
		if (cachedIsBreakCountingForward != null){
			return cachedIsBreakCountingForward;
		}
		String actionId = getCurrentActionId();
		if (actionId == null) {
			//also global timer
			return isCountingForwardBreak();
		}
		Realm realm = openRealm();
		TaskDao taskDao = new TaskDao(realm);
		boolean result = taskDao.getReminder(actionId).isResumable();
		realm.close();
		cachedIsBreakCountingForward = result;
		return result;
	}


	public synchronized int getCurrentWorkDuration(){
		if (cachedWorkDuration != null){
			return cachedWorkDuration;
		}
		String currentAction = getCurrentActionId();
		if (currentAction == null){
			return getWorkSessionDuration();
		}
		Realm realm = openRealm();
		TimeEvent timeEvent = new TaskDao(realm).getReminder(currentAction);
		// A missing or stop event falls back to the global work duration, and that value is not
		// cached.
		if (timeEvent == null || timeEvent.getType().equals("stop")){
			realm.close();
			return getWorkSessionDuration();
		}

		int result = timeEvent.getRunDuration();
		realm.close();
		cachedWorkDuration = result;
		return result;
	}

	/**
	 * @return if auto change timer state is active for current action
	 */
	public boolean isAutoChangeActive(){
		if (cachedAutoChange != null){
			return cachedAutoChange;
		}
		boolean result;
		String currentAction = getCurrentActionId();
		if (currentAction == null){
			return isAutoChangeTimer();
		}
		Realm realm = openRealm();
		TimeEvent timeEvent = new TaskDao(realm).getReminder(currentAction);
		// The result is not stored in cachedAutoChange here. Only refreshCachedAutoChange fills
		// that cache.
		if (timeEvent == null || timeEvent.getType().equals("stop")){
			//in case of no current state, take global setting
			result = isAutoChangeTimer();
			realm.close();
		} else {
			result = timeEvent.isActive();
			realm.close();
		}
		return result;
	}
}
