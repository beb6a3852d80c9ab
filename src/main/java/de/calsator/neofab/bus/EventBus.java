package de.calsator.neofab.bus;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.ICancellableEvent;
import de.calsator.neofab.bus.api.IEventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The bus behind {@code NeoForge.EVENT_BUS} and every mod bus. Listeners run from HIGHEST to
 * LOWEST priority and in the order they were added within one priority; a listener added for a
 * type also receives its subclasses. Listeners may be added while an event is posted.
 */
public final class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Object> handler) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        Listener added = new Listener(priority, receiveCanceled, type, (Consumer<Object>) (Consumer<?>) listener);
        // Keeps the list sorted by priority; a new listener goes after the others of its priority.
        int index = 0;
        while (index < listeners.size() && listeners.get(index).priority().compareTo(priority) <= 0) index++;
        listeners.add(index, added);
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : listeners) {
            if (!listener.type().isInstance(event)) continue;
            if (!listener.receiveCanceled() && event instanceof ICancellableEvent c && c.isCanceled()) continue;
            listener.handler().accept(event);
        }
        return event;
    }
}
