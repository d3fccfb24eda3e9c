package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Stand-in for Realm's list of stored objects (io.realm.s; RealmList only extends it). */
public abstract class s<E> extends AbstractList<E> {
    private final List<E> items = new ArrayList<>();

    public E get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public E set(int index, E e) {
        return items.set(index, e);
    }

    public void add(int index, E e) {
        items.add(index, e);
        modCount++;
    }

    public E remove(int index) {
        modCount++;
        return items.remove(index);
    }

    public void a(E e) {
        add(e);
    }

    public void a(int index, E e) {
        add(index, e);
    }

    /** Moves the element at from to position to. */
    public void a(int from, int to) {
        add(to, remove(from));
    }

    public E b(int index) {
        return get(index);
    }

    public E c(int index) {
        return remove(index);
    }

    /** Deletes every element from the database and empties the list. */
    public void d() {
        List<E> all = new ArrayList<>(items);
        clear();
        for (E e : all) {
            o.delete(e);
        }
    }

    /** The latest value of a date field over the list, null when there is none. */
    public Date a(String field) {
        return c().b(field);
    }

    public RealmQuery<E> c() {
        return new RealmQuery<>(null, null, () -> new ArrayList<>(this));
    }

    public RealmQuery<E> where() {
        return c();
    }
}
