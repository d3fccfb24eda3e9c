package io.realm.internal;

/** Stand-in for Realm's SharedRealm, named by io.realm.internal.n. */
public final class SharedRealm {
}
