/*
 * Exercises two library classes: an event bus, registered on through the a overloads of d and fed
 * through Publisher, and the analytics connector's shared instance obtained from b_2.a. The bus
 * test shows events held until the first flush, then delivered by type on each handler's executor.
 * The connector test clears the static instance field around each scenario, because the call that
 * creates the instance decides how later data-collection events are logged.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.firebase.a.d;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The event bus (components.o, package-private: built and flushed by reflection) and the analytics connector. */
public class FirebaseTest extends AppTestCase {
    @Test
    public void busHoldsEventsUntilFlushThenDeliversByType() throws Exception {
        List<String> runs = new ArrayList<>();
        // The constructor's executor records "default" before running each delivery, so runs shows
        // which executor carried an event.
        Object bus = newBus(r -> { runs.add("default"); r.run(); });
        List<Object> got = new ArrayList<>();
        EventHandler<String> onString = e -> got.add(e.getPayload());
        ((d) bus).a(String.class, onString);
        ((d) bus).a(Integer.class, Runnable::run, e -> got.add(e.getPayload()));
        Publisher publisher = (Publisher) bus;
        publisher.publish(new Event<>(String.class, "early"));
        publisher.publish(new Event<>(Integer.class, 1));
        // Before the first flush, both events are only queued.
        assertEquals(0, got.size());
        flush(bus);
        assertEquals(Arrays.asList("early", 1), got);
        flush(bus);
        publisher.publish(new Event<>(Long.class, 5L));
        // A second flush delivers nothing new, and a Long event with no handler is dropped, so got
        // still holds two entries.
        assertEquals(2, got.size());
        // The same handler registered again keeps one entry, now on the new executor.
        ((d) bus).a(String.class, r -> { runs.add("other"); r.run(); }, onString);
        publisher.publish(new Event<>(String.class, "late"));
        assertEquals(Arrays.asList("early", 1, "late"), got);
        // "late" is delivered once and only the new executor ran it, so runs holds exactly one
        // entry per executor.
        assertEquals(Arrays.asList("default", "other"), runs);
        try {
            // A null event is refused with NullPointerException.
            publisher.publish(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void connectorIsOneInstanceAndForwardsDataCollectionDefaultForTheDefaultAppOnly() throws Exception {
        Field instance = com.google.firebase.analytics.connector.b_2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        try {
            // Clears the shared instance, so the first connect below creates it.
            instance.set(null, null);
            Object bus = newBus(Runnable::run);
            flush(bus);
            Object first = connect(new com.google.firebase.b_2(false, true), bus);
            // A second app gets back the same instance. With the instance created for b_2(false,
            // true), a publish logs nothing.
            assertSame(first, connect(new com.google.firebase.b_2(true, true), bus));
            publish(bus, true);
            assertEquals(0, measurementLogs().size());
            instance.set(null, null);
            // Recreated for b_2(true, false), the instance logs each published setting, in
            // publishing order.
            assertSame(connect(new com.google.firebase.b_2(true, false), bus), connect(new com.google.firebase.b_2(false, false), bus));
            publish(bus, true);
            publish(bus, false);
            assertEquals(Arrays.asList("measurement enabled true", "measurement enabled false"), measurementLogs());
        } finally {
            // Cleared again, so no other test inherits this instance.
            instance.set(null, null);
        }
    }

    private static Object newBus(Executor executor) throws Exception {
        // The bus constructor is package-private, hence setAccessible.
        Constructor<?> c = Class.forName("com.google.firebase.components.o").getDeclaredConstructor(Executor.class);
        c.setAccessible(true);
        return c.newInstance(executor);
    }

    private static void flush(Object bus) throws Exception {
        // Flushing calls the bus's no-argument a by reflection.
        Method m = bus.getClass().getDeclaredMethod("a");
        m.setAccessible(true);
        m.invoke(bus);
    }

    private static Object connect(com.google.firebase.b_2 app, Object bus) {
        return com.google.firebase.analytics.connector.b_2.a(app, RuntimeEnvironment.getApplication(), (d) bus);
    }

    private static void publish(Object bus, boolean enabled) {
        ((Publisher) bus).publish(new Event<>(com.google.firebase.a_2.class, new com.google.firebase.a_2(enabled)));
    }

    private static List<String> measurementLogs() {
        // Messages Robolectric captured under the AppMeasurement tag, oldest first.
        return ShadowLog.getLogsForTag("AppMeasurement").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
