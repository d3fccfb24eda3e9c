package io.realm.a;

/** Stand-in for Realm's RxObservableFactory (io.realm.a.b), implemented by io.realm.a.a. */
public interface b {
}
