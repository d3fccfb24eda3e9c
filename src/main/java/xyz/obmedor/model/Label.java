package xyz.obmedor.model;

import io.realm.RealmObject;
import io.realm.d;
import io.realm.internal.RealmObjectProxy;
import xyz.obmedor.util.AppUtils;

import java.util.Date;

/**
 * Persisted label with text, color, icon, note and creation date. The constructor fills in only
 * the key; everything else starts null.
 */
public class Label extends RealmObject implements d {
    private String key;
    private String label;
    private String color;
    private String icon;
    private String note;
    private Date createdAt;

    /**
     * Each new label gets a random key, which setKey can replace afterwards.
     */
    public Label() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setKey(AppUtils.randomUuid());
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public Date c() {
        return createdAt;
    }

    @Override
    public void a(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String b() {
        return key;
    }

    @Override
    public void b(String label) {
        this.label = label;
    }

    @Override
    public String d() {
        return label;
    }

    @Override
    public void c(String color) {
        this.color = color;
    }

    @Override
    public String e() {
        return color;
    }

    @Override
    public void d(String icon) {
        this.icon = icon;
    }

    @Override
    public String f() {
        return icon;
    }

    @Override
    public void e(String note) {
        this.note = note;
    }

    @Override
    public String g() {
        return note;
    }
}
