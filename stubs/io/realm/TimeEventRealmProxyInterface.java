package io.realm;

import java.util.Date;

import xyz.obmedor.model.Timer;

/** Stand-in for Realm's generated accessor interface of TimeEvent. */
public interface TimeEventRealmProxyInterface {
    /**
     * Realm's generated interface pairs every getter with a setter; this stub declares no
     * realmSet$id.
     */
    String realmGet$id();

    void realmSet$pausable(boolean pausable);

    boolean realmGet$pausable();

    void realmSet$runDuration(int runDuration);

    int realmGet$runDuration();

    void realmSet$resumable(boolean resumable);

    boolean realmGet$resumable();

    void realmSet$pauseDuration(int pauseDuration);

    int realmGet$pauseDuration();

    void realmSet$active(boolean active);

    boolean realmGet$active();

    Date realmGet$dateTime();

    void realmSet$dateTime(Date dateTime);

    void realmSet$timer(Timer timer);

    Timer realmGet$timer();

    void realmSet$type(String type);

    String realmGet$type();
}
