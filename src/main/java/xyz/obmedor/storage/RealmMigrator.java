package xyz.obmedor.storage;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

public class RealmMigrator {

    public static long migrateAndGetPreviousVersion(Context context){
        // Keep equal to the last step in ObmedorMigration; a higher value makes its final check
        // throw.
        final long currentVersion = 22;

        RealmMigration migration = new ObmedorMigration();

        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(currentVersion)
                .migration(migration)
                .build();

        Realm.setDefaultConfiguration(config);

        Realm realm = Realm.getDefaultInstance();

        // I'M FORCING the migration to start here
        realm.close();
        // Stays 0 when Realm called no migration, which TimerManager reads as nothing to upgrade.
        return ((ObmedorMigration) migration).startVersion;
    }
}
