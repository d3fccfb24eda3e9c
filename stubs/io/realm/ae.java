package io.realm;

import xyz.obmedor.model.Timer;

/** Stand-in for Realm's generated accessor interface of TimerTag (io.realm.ae). */
public interface ae {
    Timer e();

    void a(boolean active);

    boolean d();

    String b();

    void b(String label);

    String c();

    void a(Timer timer);
}
