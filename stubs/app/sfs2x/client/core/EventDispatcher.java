/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it): listeners by
 * event type. Events are dispatched on the thread that raises them.
 */
package sfs2x.client.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {
    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();

    public void addEventListener(String type, IEventListener listener) {
        listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeEventListener(String type, IEventListener listener) {
        List<IEventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void dispatchEvent(BaseEvent event) {
        List<IEventListener> list = listeners.get(event.getType());
        if (list != null) {
            for (IEventListener listener : list) {
                listener.dispatch(event);
            }
        }
    }
}
