package io.realm.internal.modules;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.SharedRealm;
import io.realm.internal.Util;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.Realm;
import io.realm.RealmModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeMediator extends RealmProxyMediator {
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> mediators;

    /**
     * A null array gives an empty map. If two mediators list the same class, the later one wins.
     */
    public CompositeMediator(RealmProxyMediator... mediators) {
        Map hashMap = new HashMap();
        if (mediators != null) {
            for (RealmProxyMediator mediator : mediators) {
                for (Class cls : mediator.getModelClasses()) {
                    hashMap.put(cls, mediator);
                }
            }
        }
        // Wrapped read-only, and getModelClasses() returns its key set as is.
        this.mediators = Collections.unmodifiableMap(hashMap);
    }

    public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return getMediator(Util.getOriginalModelClass(object.getClass())).copyOrUpdate(realm, object, update, cache);
    }

    public <E extends RealmModel> E newInstance(Class<E> cls, Object baseRealm, Row row, ColumnInfo info, boolean acceptDefaultValue, List<String> excludeFields) {
        return getMediator(cls).newInstance(cls, baseRealm, row, info, acceptDefaultValue, excludeFields);
    }

    public ColumnInfo validateTable(Class<? extends RealmModel> cls, SharedRealm sharedRealm, boolean allowExtraColumns) {
        return getMediator(cls).validateTable(cls, sharedRealm, allowExtraColumns);
    }

    public String getTableName(Class<? extends RealmModel> cls) {
        return getMediator(cls).getTableName(cls);
    }

    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> hashMap = new HashMap();
        for (RealmProxyMediator mediator : this.mediators.values()) {
            // Later mediators overwrite earlier entries for the same class.
            hashMap.putAll(mediator.getExpectedObjectSchemaInfoMap());
        }
        return hashMap;
    }

    public Set<Class<? extends RealmModel>> getModelClasses() {
        return this.mediators.keySet();
    }

    /**
     * True only if every mediator returns true. With no mediators, the result is true.
     */
    public boolean transformerApplied() {
        for (Map.Entry entry : this.mediators.entrySet()) {
            if (!((RealmProxyMediator) entry.getValue()).transformerApplied()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A class not registered at construction throws here rather than returning null.
     */
    private RealmProxyMediator getMediator(Class<? extends RealmModel> cls) {
        RealmProxyMediator mediator = (RealmProxyMediator) this.mediators.get(cls);
        if (mediator != null) {
            return mediator;
        }
        throw new IllegalArgumentException(cls.getSimpleName() + " is not part of the schema for this Realm");
    }
}
