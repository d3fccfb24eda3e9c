package io.realm.internal;

import io.realm.RealmModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for Realm's RealmProxyMediator: the per-class model operations. */
public abstract class RealmProxyMediator {
    /**
     * Realm's mediator declares further abstract methods, such as insert and createDetachedCopy;
     * this stub keeps only these seven.
     */
    public abstract <E extends RealmModel> E copyOrUpdate(io.realm.Realm realm, E e, boolean update, Map<RealmModel, RealmObjectProxy> cache);

    public abstract <E extends RealmModel> E newInstance(Class<E> cls, Object baseRealm, Row row, ColumnInfo info, boolean acceptDefault, List<String> excluded);

    public abstract ColumnInfo validateTable(Class<? extends RealmModel> cls, SharedRealm sharedRealm, boolean allowExtraColumns);

    public abstract String getTableName(Class<? extends RealmModel> cls);

    public abstract Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap();

    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    public abstract boolean transformerApplied();
}
