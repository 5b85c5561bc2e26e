/*
 * Base for the app's Robolectric tests. Before each test it makes sure one replacement server is
 * running and that the app points at it, then signs out of Google. Subclasses use the static
 * helpers to give the device a location and to block until network work and its main-thread
 * callbacks are done. waitFor drives the main looper itself, because server answers finish on
 * background threads while their callbacks are queued on that looper.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.fail;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import es.selnenix.healthencyclopedia.stubserver.ReplacementServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the replacement server on this machine: one server for the whole test
 * JVM, the three host settings pointing at it, and nobody signed in at the start of each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static {
        // Retrofit and OkHttp pick their Android platform from this property, so that callbacks
        // arrive on the main looper as they do on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void pointAppAtServer() throws IOException {
        // The system property marks that the server is already up, so only the first test in the
        // JVM starts one and later tests reuse its address.
        if (System.getProperty("medref.stub.url") == null) {
            // Started with 0 as its port argument; the real address is read back through url() and
            // stored in the property.
            ReplacementServer server = ReplacementServer.start(0);
            server.pointAppAtIt();
            System.setProperty("medref.stub.url", server.url());
        }
        // Signing out here keeps an account signed in by one test from changing the screens of the
        // next test.
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    /** Grants the location permissions and sets the device's last known location (Madrid). */
    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.4168);
        location.setLongitude(-3.7038);
        // Stamped with the current time, so the location's age is near zero when the app reads the
        // last known one.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Waits until every call the app made to the server has been answered and handled. */
    protected static void waitForServerCalls() throws Exception {
        // Reads the static retrofit field of ApiClient by reflection (get(null) reads a static) to
        // reach the OkHttp dispatcher, which counts the calls still in flight.
        Field f = Class.forName("es.selnenix.healthencyclopedia.service.ApiClient").getDeclaredField("retrofit");
        f.setAccessible(true);
        Dispatcher d = ((OkHttpClient) ((Retrofit) f.get(null)).callFactory()).dispatcher();
        waitFor(() -> d.runningCallsCount() == 0);
        // Retrofit posts the response callback to the main looper, so the looper is idled once
        // more after the count drops to zero.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, while server calls finish in the background. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int tries = 0; ; tries++) {
            // Idling first runs whatever the background calls have posted, so a condition about
            // views can turn true on this same check.
            ShadowLooper.idleMainLooper();
            Boolean done;
            try {
                done = condition.call();
            } catch (NullPointerException e) {
                done = false;
            }
            if (Boolean.TRUE.equals(done)) return;
            // With 20 ms sleeps this gives up after 751 of them, some 15 s plus looper time. For
            // example, a condition that holds on the third check returns after two sleeps.
            if (tries > 750) fail("condition not met in 15 s");
            Thread.sleep(20);
        }
    }
}
