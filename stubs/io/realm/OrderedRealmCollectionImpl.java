package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's ordered results (RealmResults only extends it). Holds the
 * rows its query found; with a change listener it re-runs the query after each commit.
 */
public abstract class OrderedRealmCollectionImpl<E> extends AbstractList<E> {
    final RealmQuery<E> query;
    private final String field;
    private final Sort order;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> items;

    OrderedRealmCollectionImpl(RealmQuery<E> query, String field, Sort order) {
        this.query = query;
        this.field = field;
        this.order = order;
        this.items = query.find(field, order);
    }

    public E get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) query.realm.listen(this);
        listeners.add(listener);
    }

    /** A list holding the rows found now. */
    public RealmList<E> createSnapshot() {
        RealmList<E> list = new RealmList<>();
        list.addAll(items);
        return list;
    }

    @SuppressWarnings("unchecked")
    void refresh() {
        items = query.find(field, order);
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange((RealmResults<E>) this);
        }
    }
}
