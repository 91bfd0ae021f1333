/*
 * Keeps a process-wide map from event name to the web views listening for it, guarded by one lock.
 * Each instance also remembers the events it added for its web view, so unregisterAll can undo
 * them. isListening answers only from the shared map.
 */
package com.lantalio.hy.util;

import com.lantalio.hy.context.IHyWebView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The events one web view listens to. Native events (IBridge.sendTo / sendAll) reach only the web
 * views that registered for them.
 */
public class EventHandler {

    /**
     * Shared by every instance; each read or write holds its lock.
     */
    private static final Map<String, Set<IHyWebView>> LISTENERS = new HashMap<>();

    private final Set<String> events = new HashSet<>();

    private IHyWebView hyWebView;

    public void register(String event, IHyWebView hyWebView) {
        // Each register overwrites this, so unregister removes the web view last passed in.
        this.hyWebView = hyWebView;
        synchronized (LISTENERS) {
            events.add(event);
            Set<IHyWebView> views = LISTENERS.get(event);
            if (views == null) {
                views = new HashSet<>();
                LISTENERS.put(event, views);
            }
            views.add(hyWebView);
        }
    }

    public void unregister(String event) {
        synchronized (LISTENERS) {
            events.remove(event);
            Set<IHyWebView> views = LISTENERS.get(event);
            if (views != null) {
                views.remove(hyWebView);
            }
        }
    }

    public void unregisterAll() {
        synchronized (LISTENERS) {
            // Iterates a copy because unregister removes from events; taking the lock again inside
            // is allowed, since Java monitors are re-entrant.
            for (String event : new HashSet<>(events)) {
                unregister(event);
            }
        }
    }

    public static boolean isListening(IHyWebView hyWebView, String event) {
        synchronized (LISTENERS) {
            Set<IHyWebView> views = LISTENERS.get(event);
            return views != null && views.contains(hyWebView);
        }
    }
}
