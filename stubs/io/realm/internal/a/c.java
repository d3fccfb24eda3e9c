package io.realm.internal.a;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for Realm's FieldDescriptor (io.realm.internal.a.c): a field path ("project.code")
 * resolved to column indices; each link on the way must be an OBJECT, the last field of a type in
 * fieldTypes.
 */
public abstract class c {
    private final List<String> path;
    private final Set<RealmFieldType> fieldTypes;
    private final Set<RealmFieldType> linkTypes;
    private long[] columns;

    protected c(String str, Set<RealmFieldType> fieldTypes, Set<RealmFieldType> otherFieldTypes) {
        this.path = Arrays.asList(str.split("\\.", -1));
        this.fieldTypes = fieldTypes;
        this.linkTypes = otherFieldTypes;
    }

    /** Resolves a path over a table; throws IllegalArgumentException for an unknown or mistyped field. */
    public static c a(Table table, String path, Set<RealmFieldType> fieldTypes) {
        c descriptor = new b(table, path, fieldTypes, EnumSet.of(RealmFieldType.OBJECT));
        descriptor.a(descriptor.path);
        return descriptor;
    }

    /** The column indices, one per path segment. */
    public long[] a() {
        return columns;
    }

    protected abstract void a(List<String> list);

    protected void a(String tableName, String fieldName, RealmFieldType type) {
        if (!linkTypes.contains(type)) {
            throw new IllegalArgumentException(String.format(Locale.US, "Invalid query: field '%s' in table '%s' is of type '%s', not a link.", fieldName, tableName, type));
        }
    }

    protected void a(String tableName, String fieldName, RealmFieldType type, long[] columnIndices, long[] tables) {
        if (!fieldTypes.contains(type)) {
            throw new IllegalArgumentException(String.format(Locale.US, "Invalid query: field '%s' in table '%s' is of invalid type '%s'.", fieldName, tableName, type));
        }
        this.columns = columnIndices;
    }
}
