package xyz.obmedor.model;

import io.realm.RealmObject;
import io.realm.b;
import io.realm.internal.RealmObjectProxy;
import xyz.obmedor.util.AppUtils;

import java.util.Date;

/**
 * Persisted timer event. Timer compares type against "start", "pause" and "stop", and active
 * switches it from linear to cyclic accounting.
 */
public class TimeEvent extends RealmObject implements b {
    private Date dateTime;
    private Timer timer;
    private String id;
    private String type;
    private boolean pausable;
    /**
     * Work-phase length in milliseconds, matched against elapsed time in Timer.
     */
    private int runDuration;
    private boolean resumable;
    /**
     * Idle-phase length in milliseconds; work plus idle forms one cycle.
     */
    private int pauseDuration;
    private boolean active;

    public TimeEvent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every new event gets a random id, and equals relies on it.
        setId(AppUtils.randomUuid());
    }

    public TimeEvent(Timer timer, String type, Date dateTime, boolean pausable,
                     int runDuration, boolean resumable, int pauseDuration,
                     boolean active) {
        // this() has already assigned the random id, so events built here always have one.
        this();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        a(timer);
        a(dateTime);
        b(pausable);
        a(runDuration);
        b(type);
        c(resumable);
        b(pauseDuration);
        a(active);
    }

    public String getId() {
        return b();
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDateTime() {
        return d();
    }

    /**
     * Throws NullPointerException when dateTime was never set.
     */
    public long getDateTimeMillis() {
        return getDateTime().getTime();
    }

    public String getType() {
        return e();
    }

    public boolean isPausable() {
        return i();
    }

    public int getRunDuration() {
        return f();
    }

    public boolean isResumable() {
        return j();
    }

    public int getPauseDuration() {
        return g();
    }

    public boolean isActive() {
        return h();
    }

    public Timer getTimer() {
        return c();
    }

    @Override
    public String b() {
        return id;
    }

    @Override
    public void b(boolean pausable) {
        this.pausable = pausable;
    }

    @Override
    public boolean i() {
        return pausable;
    }

    @Override
    public void a(int runDuration) {
        this.runDuration = runDuration;
    }

    @Override
    public int f() {
        return runDuration;
    }

    @Override
    public void c(boolean resumable) {
        this.resumable = resumable;
    }

    @Override
    public boolean j() {
        return resumable;
    }

    @Override
    public void b(int pauseDuration) {
        this.pauseDuration = pauseDuration;
    }

    @Override
    public int g() {
        return pauseDuration;
    }

    @Override
    public void a(boolean active) {
        this.active = active;
    }

    @Override
    public boolean h() {
        return active;
    }

    @Override
    public Date d() {
        return dateTime;
    }

    @Override
    public void a(Date dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public void a(Timer timer) {
        this.timer = timer;
    }

    @Override
    public Timer c() {
        return timer;
    }

    @Override
    public void b(String type) {
        this.type = type;
    }

    @Override
    public String e() {
        return type;
    }

    /**
     * Two events are equal when their ids match, whatever the other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimeEvent))
            return false;

        if (o == null)
            return false;

        TimeEvent checkingEvent = (TimeEvent) o;

        return this.b().equals(checkingEvent.b());
    }

    @Override
    public int hashCode() {
        return this.b().hashCode();
    }
}
