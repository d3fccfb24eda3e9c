package io.realm;

/** Stand-in for Realm's RealmModel: marks a class whose objects can be stored. */
public interface RealmModel {
}
