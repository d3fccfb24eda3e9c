package io.realm;

/** Stand-in for Realm's generated accessor interface of Project (io.realm.ag). */
public interface ag {
    String realmGet$code();

    void realmSet$title(String title);

    String realmGet$title();

    RealmList realmGet$timers();
}
