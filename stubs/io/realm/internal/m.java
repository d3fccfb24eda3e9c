package io.realm.internal;

/** Stand-in for Realm's internal proxy type (io.realm.internal.m), named by io.realm.internal.n. */
public interface m {
}
