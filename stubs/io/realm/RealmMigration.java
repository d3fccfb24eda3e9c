package io.realm;

/** Stand-in for Realm's RealmMigration: upgrades the rows of an older stored file. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
