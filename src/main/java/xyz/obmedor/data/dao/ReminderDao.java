/*
 * Finds the event with the latest dateTime across all stored events: one query gets the maximum
 * date, a second returns the first event holding it, and no events gives null.
 */
package xyz.obmedor.data.dao;

import io.realm.Realm;

import java.util.Date;

import xyz.obmedor.model.TimeEvent;

public class ReminderDao {

    private Realm realm;

    public ReminderDao(Realm realm) {
        this.realm = realm;
    }

    public TimeEvent getLatestReminder() {
        Date maxDate = realm.where(TimeEvent.class).maximumDate("dateTime");
        return maxDate == null ? null :
            realm.where(TimeEvent.class).equalTo("dateTime", maxDate).findFirst();
    }
}
