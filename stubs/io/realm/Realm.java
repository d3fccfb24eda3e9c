package io.realm;

import android.content.Context;

/** Stand-in for Realm's Realm: the static entry points; the work is in o. */
public class Realm extends o {

    Realm(Store store) {
        super(store);
    }

    public static void init(Context context) {
        o.context = context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
        return new Realm(Store.open(defaultConfiguration));
    }
}
