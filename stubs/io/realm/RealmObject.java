package io.realm;

/** Stand-in for Realm's RealmObject: base of the stored models. */
public abstract class RealmObject implements RealmModel {

    /** Deletes this object from the database and from every stored list holding it. */
    public void deleteFromRealm() {
        Realm.delete(this);
    }
}
