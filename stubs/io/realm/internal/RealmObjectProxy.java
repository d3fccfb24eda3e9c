package io.realm.internal;

/** Stand-in for Realm's RealmObjectProxy: an object bound to its database row. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
