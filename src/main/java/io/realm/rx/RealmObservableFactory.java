package io.realm.rx;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.IdentityHashMap;
import java.util.Map;

public class RealmObservableFactory implements RxObservableFactory {
    /**
     * Each thread gets its own StrongReferenceCounter, created on its first get().
     */
    ThreadLocal<StrongReferenceCounter<RealmResults>> resultsRefs = new ThreadLocal<StrongReferenceCounter<RealmResults>>() {
        protected StrongReferenceCounter<RealmResults> newCounter() {
            return new StrongReferenceCounter();
        }

        protected StrongReferenceCounter<RealmResults> initialValue() {
            return newCounter();
        }
    };
    ThreadLocal<StrongReferenceCounter<RealmList>> listRefs = new ThreadLocal<StrongReferenceCounter<RealmList>>() {
        protected StrongReferenceCounter<RealmList> newCounter() {
            return new StrongReferenceCounter();
        }

        protected StrongReferenceCounter<RealmList> initialValue() {
            return newCounter();
        }
    };
    ThreadLocal<StrongReferenceCounter<RealmModel>> objectRefs = new ThreadLocal<StrongReferenceCounter<RealmModel>>() {
        protected StrongReferenceCounter<RealmModel> newCounter() {
            return new StrongReferenceCounter();
        }

        protected StrongReferenceCounter<RealmModel> initialValue() {
            return newCounter();
        }
    };

    private static class StrongReferenceCounter<K> {
        /**
         * IdentityHashMap compares keys by reference, so equal but distinct objects get separate
         * entries.
         */
        private final Map<K, Integer> references = new IdentityHashMap();
    }

    /**
     * Every instance equals every other, so hashCode returns one constant to match.
     */
    public boolean equals(Object obj) {
        return obj instanceof RealmObservableFactory;
    }

    public int hashCode() {
        return 37;
    }
}
