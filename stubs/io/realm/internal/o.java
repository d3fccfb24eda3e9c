package io.realm.internal;

/** Stand-in for Realm's Row (io.realm.internal.o), named by io.realm.internal.n. */
public interface o {
}
