package io.realm;

import java.util.Date;

import xyz.obmedor.model.Project;

/** Stand-in for Realm's generated accessor interface of Timer. */
public interface TimerRealmProxyInterface {
    int realmGet$version();

    void realmSet$version(int version);

    /**
     * This stub has no realmSet$title and no setters for the events, labels and tags lists, all of
     * which Realm's generated interface declares.
     */
    String realmGet$title();

    String realmGet$label();

    void realmSet$label(String label);

    String realmGet$description();

    void realmSet$description(String description);

    boolean realmGet$running();

    void realmSet$running(boolean running);

    boolean realmGet$autoRestart();

    void realmSet$autoRestart(boolean autoRestart);

    Date realmGet$startedAt();

    void realmSet$startedAt(Date startedAt);

    Date realmGet$stoppedAt();

    void realmSet$stoppedAt(Date stoppedAt);

    Date realmGet$pausedAt();

    void realmSet$pausedAt(Date pausedAt);

    Date realmGet$resumedAt();

    void realmSet$resumedAt(Date resumedAt);

    RealmList realmGet$events();

    RealmList realmGet$labels();

    Project realmGet$project();

    void realmSet$project(Project project);

    RealmList realmGet$tags();

    Date realmGet$updatedAt();

    void realmSet$updatedAt(Date updatedAt);
}
