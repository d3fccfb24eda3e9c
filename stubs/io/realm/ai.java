package io.realm;

import java.util.Date;

import xyz.obmedor.model.Project;

/** Stand-in for Realm's generated accessor interface of Timer (io.realm.ai). */
public interface ai {
    int h();

    void a(int version);

    String b();

    String d();

    void b(String label);

    String e();

    void c(String description);

    boolean c();

    void a(boolean running);

    boolean j();

    void b(boolean autoRestart);

    Date f();

    void a(Date startedAt);

    Date g();

    void b(Date stoppedAt);

    Date o();

    void c(Date pausedAt);

    Date p();

    void d(Date resumedAt);

    RealmList i();

    RealmList k();

    Project l();

    void a(Project project);

    RealmList q();

    Date r();

    void e(Date updatedAt);
}
