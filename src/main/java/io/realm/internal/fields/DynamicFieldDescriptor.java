/*
 * Resolves a dotted field path against live tables at run time. Each segment is looked up by name
 * in the current table. Every segment but the last must pass the parent's type check and is then
 * followed to its link target. The collected column indices go to the parent's
 * setCompilationResults.
 */
package io.realm.internal.fields;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

import java.util.List;
import java.util.Locale;
import java.util.Set;

class DynamicFieldDescriptor extends FieldDescriptor {
    private final Table table;

    DynamicFieldDescriptor(Table table, String fieldDescription, Set<RealmFieldType> fieldTypes, Set<RealmFieldType> otherFieldTypes) {
        super(fieldDescription, fieldTypes, otherFieldTypes);
        this.table = table;
    }

    /**
     * For ["owner", "dog", "name"], the loop looks up owner in the starting table and follows its
     * link, then does the same for dog, then looks up name. The result carries the last table's
     * class name, name and type, three indices, and a zero-filled array of length three. An empty
     * list skips the loop and passes nulls with empty arrays.
     */
    protected void compileFieldDescription(List<String> list) {
        int size = list.size();
        long[] columnIndices = new long[size];
        // The walk uses a local copy, so the descriptor's own table field is never moved.
        Table table = this.table;
        RealmFieldType realmFieldType = null;
        String fieldName = null;
        String tableName = null;
        for (int i = 0; i < size; i++) {
            fieldName = list.get(i);
            if (fieldName == null || fieldName.length() <= 0) {
                throw new IllegalArgumentException("Invalid query: Field descriptor contains an empty field.  A field description may not begin with or contain adjacent periods ('.').");
            }
            tableName = table.getClassName();
            long columnIndex = table.getColumnIndex(fieldName);
            if (columnIndex < 0) {
                throw new IllegalArgumentException(String.format(Locale.US, "Invalid query: field '%s' not found in table '%s'.", fieldName, tableName));
            }
            realmFieldType = table.getColumnType(columnIndex);
            // The last segment is neither checked by verifyInternalColumnType nor followed. Its table
            // name, field and type go to the final call.
            if (i < size - 1) {
                verifyInternalColumnType(tableName, fieldName, realmFieldType);
                table = table.getLinkTarget(columnIndex);
            }
            columnIndices[i] = columnIndex;
        }
        setCompilationResults(tableName, fieldName, realmFieldType, columnIndices, new long[size]);
    }
}
