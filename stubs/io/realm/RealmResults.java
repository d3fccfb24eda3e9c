package io.realm;

/** Stand-in for Realm's RealmResults; the work is in m. */
public class RealmResults<E> extends z<E> {

    RealmResults(RealmQuery<E> query, String field, ac order) {
        super(query, field, order);
    }
}
