package io.realm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Realm's RealmObjectSchema: the fields of one class; changes apply to its rows. */
public class RealmObjectSchema {
    private final RealmSchema owner;
    final String name;
    final Map<String, RealmFieldType> types = new LinkedHashMap<>();
    final Map<String, String> links = new HashMap<>();
    final Set<String> nullable = new HashSet<>();
    String primaryKey;

    RealmObjectSchema(RealmSchema owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    /** Adds the field to every row: null for boxed, String and Date, false or 0 for primitives. */
    public RealmObjectSchema addField(String field, Class<?> cls) {
        return add(field, RealmFieldType.fromJavaClass(cls), null, !cls.isPrimitive());
    }

    public RealmObjectSchema addRealmObjectField(String field, RealmObjectSchema target) {
        return add(field, RealmFieldType.OBJECT, target.name, true);
    }

    public RealmObjectSchema addRealmListField(String field, RealmObjectSchema target) {
        return add(field, RealmFieldType.LIST, target.name, false);
    }

    /** Sets whether the field may hold null; a non-null field turns nulls into its default. */
    public RealmObjectSchema setNullable(String field, boolean isNullable) {
        if (isNullable) {
            nullable.add(field);
            return this;
        }
        nullable.remove(field);
        for (DynamicRealmObject row : owner.rows) {
            if (row.schema == this && row.values.get(field) == null) row.values.put(field, types.get(field).defaultValue());
        }
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String field) {
        primaryKey = field;
        return this;
    }

    private RealmObjectSchema add(String field, RealmFieldType type, String link, boolean isNullable) {
        types.put(field, type);
        if (link != null) links.put(field, link);
        if (isNullable) nullable.add(field);
        for (DynamicRealmObject row : owner.rows) {
            if (row.schema == this) row.values.put(field, isNullable ? null : type.defaultValue());
        }
        return this;
    }
}
