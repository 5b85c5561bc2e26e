// Stand-in for Firebase's event subscriber, under the name the project's event bus and connector use: the served
// firebase-components declares Subscriber with an unsubscribe that the given event bus does not have.
package com.google.firebase.a;

import com.google.firebase.events.EventHandler;

import java.util.concurrent.Executor;

public interface d {
    <T> void a(Class<T> type, EventHandler<? super T> handler);

    <T> void a(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
