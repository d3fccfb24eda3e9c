package io.realm;

/** Stand-in for Realm's RealmList; the work is in s. */
public class RealmList<E> extends s<E> {
}
