package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's ordered results (io.realm.m; z and RealmResults only extend it). Holds the
 * rows its query found; with a change listener it re-runs the query after each commit.
 */
public abstract class m<E> extends AbstractList<E> {
    final RealmQuery<E> query;
    private final String field;
    private final ac order;
    private final List<q<z<E>>> listeners = new ArrayList<>();
    private List<E> items;

    m(RealmQuery<E> query, String field, ac order) {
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

    public E a(int index) {
        return get(index);
    }

    public void a(q<z<E>> listener) {
        if (listeners.isEmpty()) query.r.listen(this);
        listeners.add(listener);
    }

    /** A list holding the rows found now. */
    public s<E> h() {
        RealmList<E> list = new RealmList<>();
        list.addAll(items);
        return list;
    }

    @SuppressWarnings("unchecked")
    void refresh() {
        items = query.find(field, order);
        for (q<z<E>> listener : new ArrayList<>(listeners)) {
            listener.a((z<E>) this);
        }
    }
}
