/*
 * Holds one task's subtask list for CheckListAdapter. Reads go to the tags list fetched once in
 * the constructor, and each change goes through a new TaskDao on the same Realm. Items are
 * addressed by position for reading and moving, and by code for completion and removal.
 */
package xyz.obmedor.checklist;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ListIterator;

import xyz.obmedor.data.dao.TaskDao;
import xyz.obmedor.model.TimerTag;

class CheckListModel {

    private Realm realm;
    private String listId;
    private RealmList<TimerTag> items;
    private ModelListener listener;

    public CheckListModel(Context context,
                          Realm realm,
                          String listId,
                          ModelListener listener) {

        this.listId = listId;
        this.realm = realm;
        this.listener = listener;
        // getSubtasks looks the task up by listId, so listId here is a task id, and the list's
        // order is the row order.
        items = new TaskDao(realm).getSubtasks(listId);
    }

    public int count() {
        return items.size();
    }

    /**
     * Linear scan returning the index of the first item whose code equals the argument, or -1 when
     * none does, including a null code.
     */
    public int indexOf(final String code) {
        int i = 0;
        ListIterator<TimerTag> it = items.listIterator();
        while (it.hasNext()) {
            TimerTag item = it.next();
            if (item.getCode().equals(code)) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    public TimerTag getItem(int position) {
        return items.get(position);
    }

    /**
     * The adapter calls notifyItemMoved with the same pair right after this.
     */
    public void move(int fromPosition, int toPosition) {
        new TaskDao(realm).moveSubtask(listId, fromPosition, toPosition);
    }

    public void setCompleted(final String code, boolean completed) {
        new TaskDao(realm).setSubtaskCompleted(code, completed);
    }

    public void remove(final String code) {
        new TaskDao(realm).deleteSubtask(code);
    }
}
