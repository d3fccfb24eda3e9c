/*
 * Stores a label record in Realm. The record has a key, text fields for the label, color, icon and
 * note, and a creation date. Each new instance gets a random UUID as its key. The
 * realmGet$/realmSet$ pairs required by the proxy interface read and write the fields.
 */
package xyz.obmedor.model;

import io.realm.RealmObject;
import io.realm.LabelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import xyz.obmedor.util.AppUtils;

import java.util.Date;

public class Label extends RealmObject implements LabelRealmProxyInterface {
    private String key;
    private String label;
    private String color;
    private String icon;
    private String note;
    private Date createdAt;

    public Label() {
        // This branch runs only for proxy subclasses that Realm creates. It attaches the object
        // context before the key is assigned.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every new instance, managed or not, starts with a fresh UUID key. A later call to setKey
        // replaces it.
        setKey(AppUtils.randomUuid());
    }

    /**
     * Writes the field directly instead of going through a realmSet$ accessor.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public void realmSet$color(String color) {
        this.color = color;
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public void realmSet$note(String note) {
        this.note = note;
    }

    @Override
    public String realmGet$note() {
        return note;
    }
}
