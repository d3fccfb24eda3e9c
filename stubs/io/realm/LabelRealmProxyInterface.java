package io.realm;

import java.util.Date;

/** Stand-in for Realm's generated accessor interface of Label. */
public interface LabelRealmProxyInterface {
    Date realmGet$createdAt();

    void realmSet$createdAt(Date createdAt);

    /**
     * This stub declares no realmSet$key, unlike Realm's generated interface, which pairs every
     * field's getter with a setter.
     */
    String realmGet$key();

    void realmSet$label(String label);

    String realmGet$label();

    void realmSet$color(String color);

    String realmGet$color();

    void realmSet$icon(String icon);

    String realmGet$icon();

    void realmSet$note(String note);

    String realmGet$note();
}
