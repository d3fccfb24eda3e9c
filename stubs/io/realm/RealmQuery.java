package io.realm;

import io.realm.internal.Table;
import io.realm.internal.fields.FieldDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Stand-in for Realm's RealmQuery: conditions over the rows of a class or of a list, evaluated on
 * each find by walking the field path ("project.code") resolved through FieldDescriptor.
 */
public class RealmQuery<E> {
    final Realm realm;
    private final Class<?> cls;
    private final Supplier<List<E>> source;
    private final List<Predicate<E>> tests = new ArrayList<>();

    /**
     * Unlike Realm, which throws when a query is used on another thread or after its Realm is
     * closed, this stub keeps the Realm but makes neither check.
     */
    RealmQuery(Realm r, Class<?> cls, Supplier<List<E>> source) {
        this.realm = r;
        this.cls = cls;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, x -> Objects.equals(x, value), RealmFieldType.STRING);
    }

    public RealmQuery<E> equalTo(String field, boolean value) {
        return add(field, x -> Objects.equals(x, value), RealmFieldType.BOOLEAN);
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return add(field, x -> Objects.equals(x, value), RealmFieldType.DATE);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return add(field, x -> x != null && ((Date) x).after(value), RealmFieldType.DATE);
    }

    /** Minimum of a date field over the matching rows, null when there is none. */
    public Date minimumDate(String field) {
        return extreme(field, -1);
    }

    /** Maximum of a date field over the matching rows, null when there is none. */
    public Date maximumDate(String field) {
        return extreme(field, 1);
    }

    public E findFirst() {
        List<E> found = find(null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    public long count() {
        return find(null, null).size();
    }

    public RealmResults<E> findAllSorted(String field, Sort order) {
        return new RealmResults<>(this, field, order);
    }

    private RealmQuery<E> add(String field, Predicate<Object> test, RealmFieldType... types) {
        Set<RealmFieldType> allowed = check(field, types);
        tests.add(row -> test.test(value(row, field, allowed)));
        return this;
    }

    private Set<RealmFieldType> check(String field, RealmFieldType... types) {
        Set<RealmFieldType> allowed = EnumSet.copyOf(Arrays.asList(types));
        if (cls != null) FieldDescriptor.createStandardFieldDescriptor(Table.forClass(cls), field, allowed);
        return allowed;
    }

    private Date extreme(String field, int sign) {
        Set<RealmFieldType> allowed = check(field, RealmFieldType.DATE);
        Date best = null;
        for (E row : find(null, null)) {
            Date date = (Date) value(row, field, allowed);
            if (date != null && (best == null || date.compareTo(best) * sign > 0)) best = date;
        }
        return best;
    }

    List<E> find(String field, Sort order) {
        List<E> found = new ArrayList<>();
        for (E row : source.get()) {
            if (tests.stream().allMatch(test -> test.test(row))) found.add(row);
        }
        if (field != null) {
            // Only these four field types can be sorted in this stub; Realm also sorts float and
            // double fields.
            Set<RealmFieldType> allowed = check(field, RealmFieldType.STRING, RealmFieldType.BOOLEAN,
                    RealmFieldType.INTEGER, RealmFieldType.DATE);
            int sign = order == Sort.DESCENDING ? -1 : 1;
            found.sort((x, y) -> sign * compare(value(x, field, allowed), value(y, field, allowed)));
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object x, Object y) {
        if (x == null || y == null) return x == y ? 0 : x == null ? -1 : 1;
        return ((Comparable<Object>) x).compareTo(y);
    }

    private static Object value(Object row, String field, Set<RealmFieldType> allowed) {
        Table t = Table.forClass(row.getClass());
        long[] columns = FieldDescriptor.createStandardFieldDescriptor(t, field, allowed).getColumnIndices();
        Object x = row;
        for (int i = 0; i < columns.length && x != null; i++) {
            x = t.getValue(x, columns[i]);
            if (i < columns.length - 1) t = t.getLinkTarget(columns[i]);
        }
        return x;
    }
}
