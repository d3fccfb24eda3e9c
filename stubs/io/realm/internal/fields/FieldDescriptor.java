package io.realm.internal.fields;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for Realm's FieldDescriptor: a field path ("project.code")
 * resolved to column indices; each link on the way must be an OBJECT, the last field of a type in
 * fieldTypes.
 */
public abstract class FieldDescriptor {
    private final List<String> path;
    private final Set<RealmFieldType> fieldTypes;
    private final Set<RealmFieldType> linkTypes;
    private long[] columns;

    protected FieldDescriptor(String str, Set<RealmFieldType> fieldTypes, Set<RealmFieldType> otherFieldTypes) {
        this.path = Arrays.asList(str.split("\\.", -1));
        this.fieldTypes = fieldTypes;
        this.linkTypes = otherFieldTypes;
    }

    /** Resolves a path over a table; throws IllegalArgumentException for an unknown or mistyped field. */
    public static FieldDescriptor createStandardFieldDescriptor(Table table, String path, Set<RealmFieldType> fieldTypes) {
        FieldDescriptor descriptor = new DynamicFieldDescriptor(table, path, fieldTypes, EnumSet.of(RealmFieldType.OBJECT));
        descriptor.compileFieldDescription(descriptor.path);
        return descriptor;
    }

    /** The column indices, one per path segment. */
    public long[] getColumnIndices() {
        return columns;
    }

    protected abstract void compileFieldDescription(List<String> list);

    protected void verifyInternalColumnType(String tableName, String fieldName, RealmFieldType type) {
        if (!linkTypes.contains(type)) {
            throw new IllegalArgumentException(String.format(Locale.US, "Invalid query: field '%s' in table '%s' is of type '%s', not a link.", fieldName, tableName, type));
        }
    }

    protected void setCompilationResults(String tableName, String fieldName, RealmFieldType type, long[] columnIndices, long[] tables) {
        if (!fieldTypes.contains(type)) {
            throw new IllegalArgumentException(String.format(Locale.US, "Invalid query: field '%s' in table '%s' is of invalid type '%s'.", fieldName, tableName, type));
        }
        this.columns = columnIndices;
    }
}
