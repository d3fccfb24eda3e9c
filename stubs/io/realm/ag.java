package io.realm;

/** Stand-in for Realm's generated accessor interface of Project (io.realm.ag). */
public interface ag {
    String b();

    void b(String title);

    String c();

    RealmList d();
}
