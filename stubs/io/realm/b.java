package io.realm;

import java.util.Date;

import xyz.obmedor.model.Timer;

/** Stand-in for Realm's generated accessor interface of TimeEvent (io.realm.b). */
public interface b {
    String b();

    void b(boolean pausable);

    boolean i();

    void a(int runDuration);

    int f();

    void c(boolean resumable);

    boolean j();

    void b(int pauseDuration);

    int g();

    void a(boolean active);

    boolean h();

    Date d();

    void a(Date dateTime);

    void a(Timer timer);

    Timer c();

    void b(String type);

    String e();
}
