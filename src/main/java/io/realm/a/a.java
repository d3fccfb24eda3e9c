package io.realm.a;

import io.realm.s;
import io.realm.u;
import io.realm.z;

import java.util.IdentityHashMap;
import java.util.Map;

public class a implements b {
    /**
     * Each thread gets its own a_2, created on its first get().
     */
    ThreadLocal<a_2<z>> a = new ThreadLocal<a_2<z>>() {
        protected a_2<z> a() {
            return new a_2();
        }

        protected a_2<z> initialValue() {
            return a();
        }
    };
    ThreadLocal<a_2<s>> b = new ThreadLocal<a_2<s>>() {
        protected a_2<s> a() {
            return new a_2();
        }

        protected a_2<s> initialValue() {
            return a();
        }
    };
    ThreadLocal<a_2<u>> c = new ThreadLocal<a_2<u>>() {
        protected a_2<u> a() {
            return new a_2();
        }

        protected a_2<u> initialValue() {
            return a();
        }
    };

    private static class a_2<K> {
        /**
         * IdentityHashMap compares keys by reference, so equal but distinct objects get separate
         * entries.
         */
        private final Map<K, Integer> a = new IdentityHashMap();
    }

    /**
     * Every instance equals every other, so hashCode returns one constant to match.
     */
    public boolean equals(Object obj) {
        return obj instanceof a;
    }

    public int hashCode() {
        return 37;
    }
}
