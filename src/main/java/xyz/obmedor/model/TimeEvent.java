/*
 * Stores one timer transition in Realm. It holds a type string, which Timer compares against
 * "start", "pause" and "stop", along with the moment it happened and the owning Timer. It also
 * carries the cycle settings: pausable, resumable, runDuration, pauseDuration and an active flag.
 * Timer reads these through the public getters to work out elapsed time and the current state.
 * Identity is a random UUID id, and equals and hashCode compare only that id, so two events with
 * identical data but different ids are unequal.
 */
package xyz.obmedor.model;

import io.realm.RealmObject;
import io.realm.TimeEventRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import xyz.obmedor.util.AppUtils;

import java.util.Date;

public class TimeEvent extends RealmObject implements TimeEventRealmProxyInterface {
    private Date dateTime;
    private Timer timer;
    private String id;
    private String type;
    private boolean pausable;
    /**
     * Timer compares this value against differences of Date milliseconds, so it is handled as a
     * length in milliseconds; the same applies to pauseDuration.
     */
    private int runDuration;
    private boolean resumable;
    private int pauseDuration;
    /**
     * When false, Timer counts the event by plain start-to-next time. When true, it applies the
     * work/idle cycle rules built from the flags and durations.
     */
    private boolean active;

    public TimeEvent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(AppUtils.randomUuid());
    }

    public TimeEvent(Timer timer, String type, Date dateTime, boolean pausable,
                     int runDuration, boolean resumable, int pauseDuration,
                     boolean active) {
        // Chaining to this() gives the event its UUID id before the other fields are filled.
        this();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$timer(timer);
        realmSet$dateTime(dateTime);
        realmSet$pausable(pausable);
        realmSet$runDuration(runDuration);
        realmSet$type(type);
        realmSet$resumable(resumable);
        realmSet$pauseDuration(pauseDuration);
        realmSet$active(active);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDateTime() {
        return realmGet$dateTime();
    }

    /**
     * Throws NullPointerException when dateTime is null, for example on an event built with the
     * no-argument constructor and never given a date.
     */
    public long getDateTimeMillis() {
        return getDateTime().getTime();
    }

    public String getType() {
        return realmGet$type();
    }

    public boolean isPausable() {
        return realmGet$pausable();
    }

    public int getRunDuration() {
        return realmGet$runDuration();
    }

    public boolean isResumable() {
        return realmGet$resumable();
    }

    public int getPauseDuration() {
        return realmGet$pauseDuration();
    }

    public boolean isActive() {
        return realmGet$active();
    }

    public Timer getTimer() {
        return realmGet$timer();
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$pausable(boolean pausable) {
        this.pausable = pausable;
    }

    @Override
    public boolean realmGet$pausable() {
        return pausable;
    }

    @Override
    public void realmSet$runDuration(int runDuration) {
        this.runDuration = runDuration;
    }

    @Override
    public int realmGet$runDuration() {
        return runDuration;
    }

    @Override
    public void realmSet$resumable(boolean resumable) {
        this.resumable = resumable;
    }

    @Override
    public boolean realmGet$resumable() {
        return resumable;
    }

    @Override
    public void realmSet$pauseDuration(int pauseDuration) {
        this.pauseDuration = pauseDuration;
    }

    @Override
    public int realmGet$pauseDuration() {
        return pauseDuration;
    }

    @Override
    public void realmSet$active(boolean active) {
        this.active = active;
    }

    @Override
    public boolean realmGet$active() {
        return active;
    }

    @Override
    public Date realmGet$dateTime() {
        return dateTime;
    }

    @Override
    public void realmSet$dateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public void realmSet$timer(Timer timer) {
        this.timer = timer;
    }

    @Override
    public Timer realmGet$timer() {
        return timer;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    /**
     * Identity rests on the id alone, so equal events can still differ in type, time or timer.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimeEvent))
            return false;

        if (o == null)
            return false;

        TimeEvent checkingEvent = (TimeEvent) o;

        // Calls realmGet$id on both sides, so both ids must be non-null. Both constructors assign
        // one through setId.
        return this.realmGet$id().equals(checkingEvent.realmGet$id());
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which keeps it consistent with equals.
        return this.realmGet$id().hashCode();
    }
}
