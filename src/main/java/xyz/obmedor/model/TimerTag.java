/*
 * Stores a tag in Realm that links a label text and an active flag to a Timer. Its identity is a
 * code set to a random UUID in the no-argument constructor. The two-argument constructor chains to
 * that constructor for the code, then stores the label and the owning timer. equals and hashCode
 * use only the code.
 */
package xyz.obmedor.model;

import io.realm.RealmObject;
import io.realm.TimerTagRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import xyz.obmedor.util.AppUtils;

public class TimerTag extends RealmObject implements TimerTagRealmProxyInterface {

    private String code;
    private boolean active;
    private String label;
    private Timer timer;

    public TimerTag() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every construction path reaches this line, so each new tag starts with its own UUID
        // code.
        setCode(AppUtils.randomUuid());
    }

    public TimerTag(Timer timer, String label) {
        // Chaining first gives the tag its UUID code before the label and timer are set.
        this();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$label(label);
        realmSet$timer(timer);
    }

    public String getCode() {
        return realmGet$code();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isActive() {
        return realmGet$active();
    }

    /**
     * The active flag starts false and changes only through this setter.
     */
    public void setActive(boolean active) {
        realmSet$active(active);
    }

    public String getLabel() {
        return realmGet$label();
    }

    public void setLabel(String label) {
        realmSet$label(label);
    }

    public Timer getTimer() {
        return realmGet$timer();
    }

    @Override
    public Timer realmGet$timer() {
        return timer;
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
    public String realmGet$code() {
        return code;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public void realmSet$timer(Timer timer) {
        this.timer = timer;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!(o instanceof TimerTag))
            return false;

        TimerTag checkingTimer = (TimerTag) o;

        // Calls realmGet$code on both sides, so both codes must be non-null. Tags with equal codes
        // are equal whatever their label, timer or flag.
        return this.realmGet$code().equals(checkingTimer.realmGet$code());
    }

    @Override
    public int hashCode() {
        // Hashes only the code, which keeps it consistent with equals.
        return this.realmGet$code().hashCode();
    }
}
