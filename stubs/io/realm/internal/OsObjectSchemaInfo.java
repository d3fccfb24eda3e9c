package io.realm.internal;

/** Stand-in for Realm's OsObjectSchemaInfo, named by RealmProxyMediator. */
public final class OsObjectSchemaInfo {
}
