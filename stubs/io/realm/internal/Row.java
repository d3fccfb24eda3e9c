package io.realm.internal;

/** Stand-in for Realm's Row, named by RealmProxyMediator. */
public interface Row {
}
