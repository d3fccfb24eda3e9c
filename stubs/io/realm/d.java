package io.realm;

import java.util.Date;

/** Stand-in for Realm's generated accessor interface of Label (io.realm.d). */
public interface d {
    Date c();

    void a(Date createdAt);

    String b();

    void b(String label);

    String d();

    void c(String color);

    String e();

    void d(String icon);

    String f();

    void e(String note);

    String g();
}
