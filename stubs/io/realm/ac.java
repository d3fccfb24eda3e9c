package io.realm;

/** Stand-in for Realm's Sort (io.realm.ac). */
public enum ac {
    ASCENDING, DESCENDING
}
