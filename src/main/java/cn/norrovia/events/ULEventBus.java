/*
 * Keeps, per event name, a list of listeners sorted by descending priority and delivers each post
 * to them in that order on the posting thread, stopping at the first one that marks the event
 * handled. addListener and the copy taken in post share the monitor of the single instance. A
 * listener added during a post is therefore not heard by that post.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named events with prioritised listeners: higher priorities hear an event first, equal priorities
 * in the order they were added, until one marks it handled.
 */
public class ULEventBus {
    private static final ULEventBus INSTANCE = new ULEventBus();

    private static final class Entry {
        final int priority;
        final ULEvent.EventListener listener;

        Entry(int priority, ULEvent.EventListener listener) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    private final Map<String, List<Entry>> listeners = new HashMap<>();

    public static ULEventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(String name, int priority, ULEvent.EventListener listener) {
        List<Entry> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        int i = 0;
        // Skips every entry of equal or higher priority, so a new listener goes after existing
        // ones of the same priority; e.g. priorities [5,0,0] with a new 0 insert at index 3, and a
        // new 3 inserts at index 1.
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Entry(priority, listener));
    }

    /** Returns whether a listener handled the event. */
    public boolean post(String name, Object data) {
        List<Entry> list;
        synchronized (this) {
            // The list is copied under the lock so listeners run outside it and can add listeners
            // without disturbing this loop.
            list = listeners.containsKey(name) ? new ArrayList<>(listeners.get(name)) : new ArrayList<Entry>();
        }
        ULEvent event = new ULEvent(data);
        for (Entry entry : list) {
            entry.listener.onEvent(event);
            if (event.isHandled()) {
                break;
            }
        }
        return event.isHandled();
    }
}
