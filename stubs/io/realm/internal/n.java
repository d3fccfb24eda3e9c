package io.realm.internal;

import io.realm.u;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for Realm's RealmProxyMediator (io.realm.internal.n): the per-class model operations. */
public abstract class n {
    public abstract <E extends u> E a(io.realm.o realm, E e, boolean update, Map<u, m> cache);

    public abstract <E extends u> E a(Class<E> cls, Object baseRealm, o row, c_2 info, boolean acceptDefault, List<String> excluded);

    public abstract c_2 a(Class<? extends u> cls, SharedRealm sharedRealm, boolean allowExtraColumns);

    public abstract String a(Class<? extends u> cls);

    public abstract Map<Class<? extends u>, OsObjectSchemaInfo> a();

    public abstract Set<Class<? extends u>> b();

    public abstract boolean c();
}
