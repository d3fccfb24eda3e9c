/*
 * Stores a project record in Realm with a random UUID code, a title and a Realm list of timers.
 * Both constructors go through Project(String). That constructor injects the Realm object context
 * for proxies, assigns a new code and stores the title. The no-argument form passes a null title.
 */
package xyz.obmedor.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ProjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import xyz.obmedor.util.AppUtils;

public class Project extends RealmObject implements ProjectRealmProxyInterface {

    private String code;
    private String title;
    private RealmList<Timer> timers;

    public Project() {
        // Delegating first gives the no-argument path a UUID code and a null title. For proxies,
        // the context injection below then runs a second time.
        this(null);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Project(String title) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Each construction draws a new code, so two projects with the same title still get
        // different codes.
        setCode(AppUtils.randomUuid());
        realmSet$title(title);
    }

    // Returns the project's code, not the title field
    public String getTitle() {
        return realmGet$code();
    }

    /**
     * Returns whatever realmGet$timers yields; the list is never assigned in this class.
     */
    public RealmList<Timer> getTimers() {
        return realmGet$timers();
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public RealmList realmGet$timers() {
        return timers;
    }
}
