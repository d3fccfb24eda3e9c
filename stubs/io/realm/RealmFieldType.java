package io.realm;

import java.util.ArrayList;
import java.util.Date;

/** Stand-in for Realm's RealmFieldType: the kinds of stored fields. */
public enum RealmFieldType {
    INTEGER, BOOLEAN, STRING, DATE, OBJECT, LIST;

    /** The field type that stores values of a Java class. */
    public static RealmFieldType fromJavaClass(Class<?> c) {
        if (c == String.class) return STRING;
        if (c == boolean.class || c == Boolean.class) return BOOLEAN;
        if (c == int.class || c == Integer.class || c == long.class || c == Long.class) return INTEGER;
        if (c == Date.class) return DATE;
        if (RealmList.class.isAssignableFrom(c)) return LIST;
        if (RealmModel.class.isAssignableFrom(c)) return OBJECT;
        throw new IllegalArgumentException("Unsupported field type: " + c.getName());
    }

    /** The value a non-null field of this type starts with. */
    Object defaultValue() {
        switch (this) {
            case INTEGER: return 0L;
            case BOOLEAN: return false;
            case STRING: return "";
            case DATE: return new Date(0);
            case LIST: return new ArrayList<>();
            default: return null;
        }
    }
}
