package io.realm.internal;

/** Stand-in for Realm's SharedRealm, named by RealmProxyMediator. */
public final class SharedRealm {
}
