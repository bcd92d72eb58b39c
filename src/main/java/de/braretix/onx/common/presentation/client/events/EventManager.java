/*
 * Dispatches client events to listeners registered per event class, all held in one multimap keyed
 * by class. handleEvent looks up listeners only by the event's exact runtime class, so a listener
 * registered for a supertype or interface is not called for a subclass event. EventManagerHelper
 * records each registration it forwards, so a widget can later remove exactly those listeners in
 * one call. createFireEventCallback wraps a later dispatch of a fixed event as a Callback.
 */
package de.braretix.onx.common.presentation.client.events;

import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.client.mediator.Callback;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import de.braretix.onx.common.shared.util.CollectionUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Manager for local Client-{@link ClientEvent}s.
 */
@SuppressWarnings("nls")
public class EventManager {

    /**
     * ArrayListMultimap keeps insertion order per class and allows duplicates, so the same
     * listener registered twice for one class is called twice per event.
     */
    private final Multimap<Class<?>, EventListener<?>> _listenersByType = ArrayListMultimap.create();

    public <T extends ClientEvent> void registerListener(@Nonnull final Class<T> clazz, @Nonnull final EventListener<? super T> listener) {
        _listenersByType.put(clazz, listener);
    }

    public boolean removeListener(@Nonnull final Class<?> clazz, @Nonnull final EventListener<?> listener) {
        // Multimap.remove drops one matching key-listener pair, so a listener registered twice
        // needs two removals; it returns false when no such pair exists.
        return _listenersByType.remove(clazz, listener);
    }

    @SuppressWarnings({ "unchecked" })
    public void handleEvent(@Nonnull final ClientEvent event) {
        final Collection<EventListener<?>> listeners = _listenersByType.get(event.getClass());
        if (!CollectionUtil.isEmpty(listeners)) {
            // iterate over a copy so listeners may unregister while handling
            final List<EventListener<?>> listenersCopy = Lists.newArrayList(listeners);
            for (final EventListener<?> listener : listenersCopy) {
                // The cast is unchecked; registration ties each listener's type to its key class,
                // which here is the event's own class.
                handleEvent(event, (EventListener<? super ClientEvent>) listener);
            }
        }
    }

    private static void handleEvent(@Nonnull final ClientEvent event, @Nonnull final EventListener<? super ClientEvent> listener) {
        listener.handleEvent(event);
    }

    @Nonnull
    public EventManagerHelper helper() {
        return new EventManagerHelper(this);
    }

    /**
     * Tracks the listeners registered through it apart from the shared manager, so they can be
     * removed as a group.
     */
    public static final class EventManagerHelper {
        private final EventManager _eventManager;

        private final Multimap<Class<?>, EventListener<?>> _localEventListeners = ArrayListMultimap.create();

        public EventManagerHelper(@Nonnull final EventManager eventManager) {
            _eventManager = eventManager;
        }

        @Nonnull
        public <T extends ClientEvent> EventManagerHelper registerListener(@Nonnull final Class<T> clazz, @Nonnull final EventListener<? super T> listener) {
            _localEventListeners.put(clazz, listener);
            _eventManager.registerListener(clazz, listener);
            return this;
        }

        @Nonnull
        public EventManagerHelper onUnloadRemoveHandlersFromManager() {
            // Pairs are removed one at a time, so listeners added to the manager directly or by
            // other helpers stay registered.
            for (final Map.Entry<Class<?>, EventListener<?>> entry : _localEventListeners.entries()) {
                _eventManager.removeListener(entry.getKey(), entry.getValue());
            }
            // Clearing lets the helper be reused; a second call then removes nothing.
            _localEventListeners.clear();
            return this;
        }

        @Nonnull
        public EventManagerHelper unregister(@Nonnull final Class<? extends ClientEvent> eventClass) {
            // removeAll takes this class out of the local map and returns its listeners, which are
            // then dropped from the manager as well.
            for (final EventListener<?> event : _localEventListeners.removeAll(eventClass)) {
                _eventManager.removeListener(eventClass, event);
            }
            return this;
        }
    }

    @Nonnull
    public Callback createFireEventCallback(@Nonnull final ClientEvent event) {
        return new Callback() {
            @Override
            public void call() {
                // Dispatch happens when call runs, not when the callback is created, so listeners
                // registered in between are reached.
                handleEvent(event);
            }
        };
    }

}
