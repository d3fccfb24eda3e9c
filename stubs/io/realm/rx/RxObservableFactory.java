package io.realm.rx;

/** Stand-in for Realm's RxObservableFactory (implemented by RealmObservableFactory). */
public interface RxObservableFactory {
}
