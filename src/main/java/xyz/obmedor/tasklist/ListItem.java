package xyz.obmedor.tasklist;

import java.util.Date;

import xyz.obmedor.model.Timer;

/**
 * One list row holding either text or a task. Task getters throw on text rows and getText throws
 * on task rows, so check isText first.
 */
public class ListItem {

    private boolean textItem;
    private String text;
    private Timer task;

    /**
     * textItem decides which getters are allowed; only the two factories below set it.
     */
    private ListItem(String s) {
        this.textItem = true;
        text = s;
    }

    private ListItem(Timer task) {
        this.textItem = false;
        this.task = task;
    }

    public static ListItem ofText(String s) {
        return new ListItem(s);
    }

    public static ListItem ofTask(Timer task) {
        return new ListItem(task);
    }

    public String getTitle() {
        if (textItem) {
            throw new RuntimeException("Implemented only for tasks!");
        } else {
            return task.getTitle();
        }
    }

    public Timer.State getPriority() {
        if (textItem) {
            throw new RuntimeException("Implemented only for tasks!");
        } else {
            return task.currentState();
        }
    }

    public boolean isCompleted() {
        if (textItem) {
            throw new RuntimeException("Implemented only for tasks!");
        } else {
            return task.isRunning();
        }
    }

    public long getTimestamp() {
        if (textItem) {
            throw new RuntimeException("Implemented only for tasks!");
        } else {
            return task.totalDuration();
        }
    }

    public Date getDate() {
        if (textItem) {
            throw new RuntimeException("Implemented only for tasks!");
        } else {
            return task.getPausedAt();
        }
    }

    public String getNote() {
        if (textItem) {
            throw new RuntimeException("Implemented only for tasks!");
        } else {
            return task.getLabel();
        }
    }

    public String getText() {
        if (!textItem) {
            throw new RuntimeException("Implemented only for sections!");
        } else {
            return text;
        }
    }

    public boolean isText() {
        return textItem;
    }
}
