package io.realm.internal.b;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.SharedRealm;
import io.realm.internal.Util;
import io.realm.internal.c_2;
import io.realm.internal.m;
import io.realm.internal.n;
import io.realm.o;
import io.realm.u;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class a extends n {
    private final Map<Class<? extends u>, n> a;

    /**
     * A null array gives an empty map. If two mediators list the same class, the later one wins.
     */
    public a(n... mediators) {
        Map hashMap = new HashMap();
        if (mediators != null) {
            for (n mediator : mediators) {
                for (Class cls : mediator.b()) {
                    hashMap.put(cls, mediator);
                }
            }
        }
        // Wrapped read-only, and b() returns its key set as is.
        this.a = Collections.unmodifiableMap(hashMap);
    }

    public <E extends u> E a(o oVar, E e, boolean z, Map<u, m> map) {
        return d(Util.a(e.getClass())).a(oVar, e, z, map);
    }

    public <E extends u> E a(Class<E> cls, Object obj, io.realm.internal.o oVar, c_2 info, boolean z, List<String> list) {
        return d(cls).a(cls, obj, oVar, info, z, list);
    }

    public c_2 a(Class<? extends u> cls, SharedRealm sharedRealm, boolean z) {
        return d(cls).a(cls, sharedRealm, z);
    }

    public String a(Class<? extends u> cls) {
        return d(cls).a(cls);
    }

    public Map<Class<? extends u>, OsObjectSchemaInfo> a() {
        Map<Class<? extends u>, OsObjectSchemaInfo> hashMap = new HashMap();
        for (n mediator : this.a.values()) {
            // Later mediators overwrite earlier entries for the same class.
            hashMap.putAll(mediator.a());
        }
        return hashMap;
    }

    public Set<Class<? extends u>> b() {
        return this.a.keySet();
    }

    /**
     * True only if every mediator returns true. With no mediators, the result is true.
     */
    public boolean c() {
        for (Map.Entry entry : this.a.entrySet()) {
            if (!((n) entry.getValue()).c()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A class not registered at construction throws here rather than returning null.
     */
    private n d(Class<? extends u> cls) {
        n mediator = (n) this.a.get(cls);
        if (mediator != null) {
            return mediator;
        }
        throw new IllegalArgumentException(cls.getSimpleName() + " is not part of the schema for this Realm");
    }
}
