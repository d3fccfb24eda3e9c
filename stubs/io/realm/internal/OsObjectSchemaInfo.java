package io.realm.internal;

/** Stand-in for Realm's OsObjectSchemaInfo, named by io.realm.internal.n. */
public final class OsObjectSchemaInfo {
}
