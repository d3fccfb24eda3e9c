package io.realm;

/** Stand-in for Realm's RealmResults; the work is in OrderedRealmCollectionImpl. */
public class RealmResults<E> extends OrderedRealmCollectionImpl<E> {

    RealmResults(RealmQuery<E> query, String field, Sort order) {
        super(query, field, order);
    }
}
