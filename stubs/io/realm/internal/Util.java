package io.realm.internal;

import io.realm.RealmObject;
import io.realm.RealmModel;

/** Stand-in for Realm's internal Util. */
public final class Util {

    /** The model class of an object's class: the class whose parent is RealmObject or no model. */
    @SuppressWarnings("unchecked")
    public static Class<? extends RealmModel> getOriginalModelClass(Class<? extends RealmModel> cls) {
        Class<?> model = cls;
        while (model.getSuperclass() != RealmObject.class && RealmModel.class.isAssignableFrom(model.getSuperclass())) {
            model = model.getSuperclass();
        }
        return (Class<? extends RealmModel>) model;
    }
}
