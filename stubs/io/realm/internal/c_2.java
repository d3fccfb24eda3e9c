package io.realm.internal;

/** Stand-in for Realm's ColumnInfo (io.realm.internal.c_2), named by io.realm.internal.n. */
public abstract class c_2 {
}
