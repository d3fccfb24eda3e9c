package io.realm;

/** Stand-in for Realm's generated accessor interface of Project. */
public interface ProjectRealmProxyInterface {
    String realmGet$code();

    void realmSet$title(String title);

    String realmGet$title();

    RealmList realmGet$timers();
}
