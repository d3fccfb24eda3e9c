package io.realm;

/** Stand-in for Realm's RealmChangeListener (io.realm.q). */
public interface q<T> {
    void a(T t);
}
