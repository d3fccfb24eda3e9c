package io.realm.internal;

/** Stand-in for Realm's ColumnInfo, named by RealmProxyMediator. */
public abstract class ColumnInfo {
}
