package io.realm;

/** Stand-in for Realm's results (io.realm.z); the work is in m. */
public abstract class z<E> extends m<E> {

    z(RealmQuery<E> query, String field, ac order) {
        super(query, field, order);
    }
}
