package io.realm.internal.b;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.SharedRealm;
import io.realm.internal.Util;
import io.realm.internal.c_2;
import io.realm.internal.m;
import io.realm.internal.n;
import io.realm.o;
import io.realm.u;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class b extends n {
    private final Set<Class<? extends u>> b;
    private final n a;

    /**
     * Keeps only the classes the mediator also lists. With a null mediator the set stays empty and
     * the collection is never read.
     */
    public b(n mediator, Collection<Class<? extends u>> collection) {
        this.a = mediator;
        Set hashSet = new HashSet();
        if (mediator != null) {
            Set available = mediator.b();
            for (Class cls : collection) {
                if (available.contains(cls)) {
                    hashSet.add(cls);
                }
            }
        }
        this.b = Collections.unmodifiableSet(hashSet);
    }

    public <E extends u> E a(o oVar, E e, boolean z, Map<u, m> map) {
        // Each delegating method checks membership first. A class outside the set throws before
        // the wrapped mediator is reached, including when that mediator is null.
        d(Util.a(e.getClass()));
        return this.a.a(oVar, e, z, map);
    }

    public <E extends u> E a(Class<E> cls, Object obj, io.realm.internal.o oVar, c_2 info, boolean z, List<String> list) {
        d(cls);
        return this.a.a(cls, obj, oVar, info, z, list);
    }

    public c_2 a(Class<? extends u> cls, SharedRealm sharedRealm, boolean z) {
        d(cls);
        return this.a.a(cls, sharedRealm, z);
    }

    public String a(Class<? extends u> cls) {
        d(cls);
        return this.a.a(cls);
    }

    /**
     * Takes the wrapped mediator's full map and keeps only the allowed classes.
     */
    public Map<Class<? extends u>, OsObjectSchemaInfo> a() {
        Map<Class<? extends u>, OsObjectSchemaInfo> hashMap = new HashMap();
        for (Map.Entry<Class<? extends u>, OsObjectSchemaInfo> entry : this.a.a().entrySet()) {
            if (this.b.contains(entry.getKey())) {
                hashMap.put(entry.getKey(), entry.getValue());
            }
        }
        return hashMap;
    }

    public Set<Class<? extends u>> b() {
        return this.b;
    }

    public boolean c() {
        // A missing wrapped mediator counts as true.
        if (this.a == null) {
            return true;
        }
        return this.a.c();
    }

    private void d(Class<? extends u> cls) {
        if (!this.b.contains(cls)) {
            throw new IllegalArgumentException(cls.getSimpleName() + " is not part of the schema for this Realm");
        }
    }
}
