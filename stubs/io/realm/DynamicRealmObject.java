package io.realm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Realm's DynamicRealmObject: a stored row read and written by field name. */
public class DynamicRealmObject {
    final RealmObjectSchema schema;
    final Map<String, Object> values = new HashMap<>();

    DynamicRealmObject(RealmObjectSchema schema) {
        this.schema = schema;
    }

    public long getLong(String field) {
        return ((Number) values.get(field)).longValue();
    }

    public boolean getBoolean(String field) {
        return (Boolean) values.get(field);
    }

    public Date getDate(String field) {
        return (Date) values.get(field);
    }

    /**
     * Any field name is stored here; Realm throws for one not in the schema.
     */
    public void setBoolean(String field, boolean value) {
        values.put(field, value);
    }

    public void setDate(String field, Date value) {
        values.put(field, value);
    }
}
