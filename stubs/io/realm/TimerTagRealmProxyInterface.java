package io.realm;

import xyz.obmedor.model.Timer;

/** Stand-in for Realm's generated accessor interface of TimerTag. */
public interface TimerTagRealmProxyInterface {
    Timer realmGet$timer();

    void realmSet$active(boolean active);

    boolean realmGet$active();

    String realmGet$code();

    void realmSet$label(String label);

    String realmGet$label();

    void realmSet$timer(Timer timer);
}
