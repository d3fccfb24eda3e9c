package xyz.obmedor.data.dao;

import io.realm.o;

import java.util.Date;

import xyz.obmedor.model.TimeEvent;

public class ReminderDao {

    private o realm;

    public ReminderDao(o realm) {
        this.realm = realm;
    }

    public TimeEvent getLatestReminder() {
        // Two steps: find the largest dateTime, then an event with exactly that value. A null date
        // gives a null result.
        Date maxDate = realm.a(TimeEvent.class).b("dateTime");
        return maxDate == null ? null :
            realm.a(TimeEvent.class).a("dateTime", maxDate).c();
    }
}
