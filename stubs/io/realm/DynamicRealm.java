package io.realm;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Realm's DynamicRealm: the stored rows by class name, during a migration. */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /**
     * An unknown class name gives an empty result here, where Realm throws.
     */
    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(null, null, () -> {
            List<DynamicRealmObject> found = new ArrayList<>();
            for (DynamicRealmObject row : schema.rows) {
                if (row.schema.name.equals(className)) found.add(row);
            }
            return found;
        });
    }
}
