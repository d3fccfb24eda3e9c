/*
 * Upgrades the stored Realm schema one version at a time, from what a device holds to the version
 * this code targets. Each guarded block adds the classes or fields of one version and raises
 * oldVersion by one, so later blocks see the schema the earlier ones built. Two steps also rewrite
 * existing rows so the new fields carry values taken from older ones. The version found on disk is
 * kept in startVersion, and RealmMigrator.migrateAndGetPreviousVersion returns it once opening the
 * default Realm has run the migration.
 */
package xyz.obmedor.storage;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.Date;

public class ObmedorMigration implements RealmMigration {

    /**
     * Stays 0 unless migrate runs, so a caller can read 0 as no upgrade having happened.
     */
    public long startVersion = 0;

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        Log.d("ObmeDor_migrate", "ObmeDor_migrate");

        startVersion = oldVersion;

        RealmSchema schema = realm.getSchema();


        // Each step raises oldVersion by one. For example, a database at version 20 skips the
        // first three blocks and runs the steps for 21 and 22.
        if (oldVersion < 18){
            addTaskDateFields(schema);
            oldVersion++;
        }

        if (oldVersion < 19){
            addTaskChecklist(schema);
            oldVersion++;
        }

        if (oldVersion < 20){
            linkTaskCheckItemToTask(schema);
            oldVersion++;
        }

        if (oldVersion < 21){
            //set the updatedAt time of the task, if it is completed, to its stoppedAt time
            migrateTaskCompletedAt(realm, schema);
            oldVersion++;
        }

        if (oldVersion < 22){
            migrateActionCounters(realm, schema);
            oldVersion++;
        }
        // Reached when newVersion is above the last step here. Example: with newVersion 23,
        // oldVersion ends at 22 and the exception is thrown.
        if (oldVersion < newVersion) {
            throw new IllegalStateException(String.format("Migration missing from v%d to v%d", oldVersion, newVersion));
        }

    }

    private void linkTaskCheckItemToTask(RealmSchema schema) {

        // Needs TimerTag to exist, so the version 19 step has to run first, or schema.get returns
        // no class to extend.
        schema.get("TimerTag")
                .addRealmObjectField("timer", schema.get("Timer"))
                ;
    }

    private void migrateActionCounters(DynamicRealm realm, RealmSchema schema) {
        // The boxed Boolean type makes both fields nullable, so existing rows start with null.
        // Each row is filled before the fields are made required.
        schema.get("TimeEvent")
                .addField("resumable", Boolean.class)
                .addField("pausable", Boolean.class)
                ;

        RealmQuery<DynamicRealmObject> query = realm.where("TimeEvent");
        RealmResults<DynamicRealmObject> rows = query.findAll();
        for ( DynamicRealmObject row : rows ) {
            long workDuration = row.getLong("runDuration");
            // A run duration of 0 marks counting forward. Example: runDuration 0 gives pausable
            // true, and 1500000 gives false.
            if (workDuration == 0){
                row.setBoolean("pausable", true);
            } else {
                row.setBoolean("pausable", false);
            }

            long breakDuration = row.getLong("pauseDuration");
            if (breakDuration == 0){
                row.setBoolean("resumable", true);
            } else {
                row.setBoolean("resumable", false);
            }
        }

        // Runs after the loop, so no row still holds null when the fields become non-nullable.
        schema.get("TimeEvent")
                .setNullable("pausable", false)
                .setNullable("resumable", false)
                ;
    }

    private static void addTaskDateFields(RealmSchema schema) {
        // Existing rows get null for both new dates.
        schema.get("Timer")
                .addField("resumedAt", Date.class)
                .addField("pausedAt", Date.class)
                ;
    }

    private void migrateTaskCompletedAt(DynamicRealm realm, RealmSchema schema) {
        schema.get("Timer")
                .addField("updatedAt", Date.class)
                ;

        RealmQuery<DynamicRealmObject> query = realm.where("Timer");
        RealmResults<DynamicRealmObject> rows = query.findAll();
        for ( DynamicRealmObject row : rows ) {
            // Tasks that aren't completed keep updatedAt null.
            boolean isCompleted = row.getBoolean("running");
            if (isCompleted) {
                // The stoppedAt date is copied unchanged into updatedAt.
                Date updated = row.getDate("stoppedAt");
                row.setDate("updatedAt", updated);
            }
        }
    }

    private static void addTaskChecklist(RealmSchema schema) {
        // create TimerTag
        schema.create("TimerTag")
                .addField("code", String.class)
                .addField("active", boolean.class)
                .addField("label", String.class)
                .addPrimaryKey("code")
                ;

        // add field tags to task
        schema.get("Timer")
                .addRealmListField("tags", schema.get("TimerTag"))
                ;
    }

    @Override
    public boolean equals(Object o) {
        // Every instance compares equal and shares one hash, so configurations built with separate
        // instances match on their migration.
        return (o != null && o instanceof ObmedorMigration);
    }

    @Override
    public int hashCode() {
        return ObmedorMigration.class.hashCode();
    }
}
