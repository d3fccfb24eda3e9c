package io.realm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Realm's RealmSchema: the classes of the rows a migration works on. */
public class RealmSchema {
    final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();
    final List<DynamicRealmObject> rows;

    RealmSchema(List<DynamicRealmObject> rows) {
        this.rows = rows;
    }

    public RealmObjectSchema get(String name) {
        return classes.get(name);
    }

    public RealmObjectSchema create(String name) {
        RealmObjectSchema schema = new RealmObjectSchema(this, name);
        classes.put(name, schema);
        return schema;
    }
}
