package io.realm;

/** Stand-in for Realm's RealmModel (io.realm.u): marks a class whose objects can be stored. */
public interface u {
}
