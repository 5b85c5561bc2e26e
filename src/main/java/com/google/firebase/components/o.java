/*
 * An in-process event bus. Handlers register per event class, each with the executor that will run
 * it, and publish sends an event to every handler registered for exactly event.getType(). Until
 * a() is called, published events are only queued. a() then switches the bus to direct delivery
 * and replays the queue in arrival order.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.a.d;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class o implements Publisher, d {
    /**
     * Keyed by exact event class; the inner concurrent maps let publish iterate handlers outside
     * the bus lock while other threads register.
     */
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();
    // Events published before a() is called are queued here
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque();

    private final Executor defaultExecutor;

    o(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Returns a live view of the handler map, so a handler added during a delivery may or may not
     * receive that event; a type with no registrations yields an empty set.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        ConcurrentHashMap<EventHandler<Object>, Executor> subscribers = this.handlerMap.get(event.getType());
        if (subscribers == null) {
            return Collections.emptySet();
        }
        return subscribers.entrySet();
    }

    // Delivers the queued events and stops queueing
    final void a() {
        // The queue is detached under the lock and replayed outside it, so no handler is
        // dispatched while the bus lock is held; once pendingEvents is null, every later publish
        // goes straight to handlers.
        Queue<Event<?>> pending = null;
        synchronized (this) {
            if (this.pendingEvents != null) {
                pending = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        if (pending != null) {
            for (Event<?> event : pending) {
                publish(event);
            }
        }
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            Executor executor = entry.getValue();
            // Each handler is handed to its own executor, so with an asynchronous executor publish
            // returns before the handler runs.
            executor.execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    @Override
    public <T> void a(Class<T> type, EventHandler<? super T> handler) {
        a(type, this.defaultExecutor, handler);
    }

    @Override
    public <T> void a(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        synchronized (this) {
            // Registering the same handler again for a type replaces its executor instead of
            // adding a second entry.
            if (!this.handlerMap.containsKey(type)) {
                this.handlerMap.put(type, new ConcurrentHashMap());
            }
            ((ConcurrentHashMap) this.handlerMap.get(type)).put(handler, executor);
        }
    }
}
