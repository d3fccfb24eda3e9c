package xyz.obmedor.model;

import io.realm.RealmObject;
import io.realm.ae;
import io.realm.internal.RealmObjectProxy;
import xyz.obmedor.util.AppUtils;

/**
 * Persisted tag bound to one timer; code is its identity for equals.
 */
public class TimerTag extends RealmObject implements ae {

    private String code;
    private boolean active;
    private String label;
    private Timer timer;

    public TimerTag() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Random UUID; equals depends on it being non-null.
        setCode(AppUtils.randomUuid());
    }

    public TimerTag(Timer timer, String label) {
        // this() sets a fresh random code, so the label and timer set below never affect identity.
        this();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        b(label);
        a(timer);
    }

    public String getCode() {
        return b();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isActive() {
        return d();
    }

    public void setActive(boolean active) {
        a(active);
    }

    public String getLabel() {
        return c();
    }

    public void setLabel(String label) {
        b(label);
    }

    public Timer getTimer() {
        return e();
    }

    @Override
    public Timer e() {
        return timer;
    }

    @Override
    public void a(boolean active) {
        this.active = active;
    }

    @Override
    public boolean d() {
        return active;
    }

    @Override
    public String b() {
        return code;
    }

    @Override
    public void b(String label) {
        this.label = label;
    }

    @Override
    public String c() {
        return label;
    }

    @Override
    public void a(Timer timer) {
        this.timer = timer;
    }

    /**
     * Tags compare by code only, so two tags with the same label and timer stay distinct.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!(o instanceof TimerTag))
            return false;

        TimerTag checkingTimer = (TimerTag) o;

        return this.b().equals(checkingTimer.b());
    }

    @Override
    public int hashCode() {
        return this.b().hashCode();
    }
}
