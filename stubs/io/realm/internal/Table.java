package io.realm.internal;

import io.realm.RealmFieldType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Realm's Table: a model class seen by reflection; columns are its instance fields. */
public class Table {
    private static final Map<Class<?>, Table> tables = new HashMap<>();
    private final Class<?> cls;
    private final List<Field> columns = new ArrayList<>();

    private Table(Class<?> cls) {
        this.cls = cls;
        for (Field field : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
    }

    public static synchronized Table forClass(Class<?> cls) {
        return tables.computeIfAbsent(cls, Table::new);
    }

    /** The class name. */
    public String getClassName() {
        return cls.getName();
    }

    /** The column count. */
    public long getColumnCount() {
        return columns.size();
    }

    /** The column name. */
    public String getColumnName(long column) {
        return columns.get((int) column).getName();
    }

    /** The index of a column, or -1. */
    public long getColumnIndex(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equals(name)) return i;
        }
        return -1;
    }

    public RealmFieldType getColumnType(long column) {
        return RealmFieldType.fromJavaClass(columns.get((int) column).getType());
    }

    /** The table of the class an OBJECT or LIST column links to. */
    public Table getLinkTarget(long column) {
        Field field = columns.get((int) column);
        if (getColumnType(column) == RealmFieldType.LIST) {
            return forClass((Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]);
        }
        if (getColumnType(column) == RealmFieldType.OBJECT) return forClass(field.getType());
        throw new IllegalArgumentException(getColumnName(column) + " is not a link");
    }

    public Object getValue(Object row, long column) {
        try {
            return columns.get((int) column).get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a column; numbers are converted to the field's type, null leaves a primitive as it is. */
    public void setValue(Object row, long column, Object value) {
        Field field = columns.get((int) column);
        Class<?> type = field.getType();
        if (value == null && type.isPrimitive()) return;
        if (type == int.class || type == Integer.class) value = value == null ? null : ((Number) value).intValue();
        if (type == long.class || type == Long.class) value = value == null ? null : ((Number) value).longValue();
        try {
            field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
