/*
 * A static registry maps event ids to listener lists. addListener and removeListener edit it under
 * the class lock. notifyListener copies the list under that lock, then dispatches outside it. If
 * setHandler has set a handler, each dispatch is posted to it; otherwise dispatch runs on the
 * notifying thread.
 */
package com.selrobex.demo.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The demo's event bus: listeners register under an event id; notify hands the event to each of
 * them, on the handler's thread when one is set.
 */
public class AEvent {
    /**
     * A list is created on first registration and is never removed, even when it becomes empty.
     */
    private static final Map<String, List<IEventListener>> listeners = new HashMap<>();
    /**
     * Read on every notify. Once set, all later dispatches become asynchronous posts.
     */
    private static Handler handler;

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static synchronized void addListener(String aEventID, IEventListener listener) {
        List<IEventListener> list = listeners.get(aEventID);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(aEventID, list);
        }
        // A listener registered twice for the same id is kept once, so it gets one call per
        // notify.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static synchronized void removeListener(String aEventID, IEventListener listener) {
        List<IEventListener> list = listeners.get(aEventID);
        if (list != null) {
            list.remove(listener);
        }
    }

    public static void notifyListener(final String aEventID, final boolean success, final Object eventObj) {
        final List<IEventListener> targets;
        synchronized (AEvent.class) {
            List<IEventListener> list = listeners.get(aEventID);
            // The snapshot lets listeners add or remove themselves during dispatch without
            // disturbing the loop. A listener removed after the copy still gets the calls already
            // posted for it.
            targets = list == null ? new ArrayList<IEventListener>() : new ArrayList<>(list);
        }
        for (final IEventListener listener : targets) {
            // With a handler set, the post returns at once, and dispatch order matches the
            // snapshot order.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.dispatchEvent(aEventID, success, eventObj);
                    }
                });
            } else {
                listener.dispatchEvent(aEventID, success, eventObj);
            }
        }
    }
}
