package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Stand-in for Realm's RealmList: a list of stored objects. */
public class RealmList<E> extends AbstractList<E> {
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

    /** Moves the element at from to position to. */
    public void move(int from, int to) {
        add(to, remove(from));
    }

    /** Deletes every element from the database and empties the list. */
    public void deleteAllFromRealm() {
        List<E> all = new ArrayList<>(items);
        clear();
        for (E e : all) {
            Realm.delete(e);
        }
    }

    /** The latest value of a date field over the list, null when there is none. */
    public Date maxDate(String field) {
        return where().maximumDate(field);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, null, () -> new ArrayList<>(this));
    }
}
