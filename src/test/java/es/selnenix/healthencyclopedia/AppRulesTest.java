/*
 * Checks the AppUtils text, date, stream and JSON helpers, the analytics logging in GlobalClass,
 * and AuthInterceptor, run under Robolectric through AppTestCase. The interceptor test sends real
 * OkHttp requests to a loopback server that records one header per request, and changes the
 * sign-in between requests. The logging test reads the analytics event back from Robolectric's log
 * shadow.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;

import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.AuthInterceptor;
import es.selnenix.healthencyclopedia.util.GlobalClass;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppRulesTest extends AppTestCase {
    @Test
    public void similarityPercent() {
        // The values fit 100 × (1 − edits ÷ longer length): kitten to sitting needs 3 edits over 7
        // letters, giving 4/7 = 57.142857.
        assertEquals(57.142857, AppUtils.similarityPercent("kitten", "sitting"), 1e-4);
        assertEquals(100.0, AppUtils.similarityPercent("gripe", "gripe"), 0);
        // One empty string gives 0, and two empty strings give 0/0, which is NaN.
        assertEquals(0.0, AppUtils.similarityPercent("abc", ""), 0);
        assertTrue(AppUtils.similarityPercent("", "").isNaN());
    }

    @Test
    public void textRules() throws Exception {
        assertEquals("Take 5 mg {other} {dose}",
                AppUtils.replacePlaceholders(Collections.singletonMap("dose", "5 mg"), "Take {dose} {other} \\{dose}"));
        // Calendar months are zero-based, so month 2 prints as marzo.
        assertEquals("5 de marzo de 2020", AppUtils.formatSpanishDate(new GregorianCalendar(2020, 2, 5).getTime()));
        // A time of 23:59 still formats as that same day.
        assertEquals("31 de diciembre de 1999", AppUtils.formatSpanishDate(new GregorianCalendar(1999, 11, 31, 23, 59).getTime()));
        assertNull(AppUtils.nullIfLiteralNull("null"));
        // The literal check is case-sensitive.
        assertEquals("Null", AppUtils.nullIfLiteralNull("Null"));
        // Line breaks, both \n and \r\n, are dropped rather than kept.
        assertEquals("ab", AppUtils.readStream(new ByteArrayInputStream("a\nb\r\n".getBytes("UTF-8"))));
        byte[] data = new byte[3000];
        // The byte cast wraps every 256, so the data covers every byte value.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        assertArrayEquals(data, AppUtils.readBytes(new ByteArrayInputStream(data)));
        // Reading through a 100-byte buffer still yields all 3000 bytes.
        assertArrayEquals(data, AppUtils.readBytes(new BufferedInputStream(new ByteArrayInputStream(data), 100)));
    }

    @Test
    public void removeJsonObjectCountsObjectsOnly() throws Exception {
        JSONArray cards = new JSONArray("[{\"n\":0},5,{\"n\":1},\"x\",{\"n\":2}]");
        // The index counts JSON objects only, so 1 removes the second object, and the number and
        // the string are left out of the result as well.
        assertEquals("[{\"n\":0},{\"n\":2}]", AppUtils.removeJsonObject(1, cards).toString());
        assertEquals("[{\"n\":1},{\"n\":2}]", AppUtils.removeJsonObject(0, cards).toString());
        // The source array is left intact.
        assertEquals(5, cards.length());
        try {
            // Only three objects exist, so index 3 throws IndexOutOfBoundsException.
            AppUtils.removeJsonObject(3, cards);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void todayMidnight() {
        Date midnight = AppUtils.getTodayMidnight();
        long age = System.currentTimeMillis() - midnight.getTime();
        // Midnight lies within the last 24 hours and has every time field at zero in the default
        // zone.
        assertTrue(age >= 0 && age < 24 * 3600 * 1000L);
        Calendar c = new GregorianCalendar();
        c.setTime(midnight);
        assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND)));
    }

    @Test
    public void logContentSelectedShortensIdsOver36() {
        String id36 = "abcdefghijklmnopqrstuvwxyz0123456789";
        assertEquals(id36, loggedId(id36));
        // Over 36 characters, the id becomes its first 33 plus three dots, 36 in all; an id of
        // exactly 36 is kept whole.
        assertEquals(id36.substring(0, 33) + "...", loggedId(id36 + "X"));
        assertEquals("gripe", loggedId("gripe"));
    }

    @Test
    public void authInterceptorAddsSignedInToken() throws Exception {
        List<String> headers = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            // String.valueOf turns an absent header into the text null.
            headers.add(String.valueOf(x.getRequestHeaders().getFirst("X-Authorization")));
            // Status 204 with length -1 sends no body.
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor()).build();
            Request request = new Request.Builder().url("http://localhost:" + server.getAddress().getPort() + "/").build();
            client.newCall(request).execute().close();
            signIn(new Intent().putExtra("email", "te@example.com").putExtra("idToken", "tok-te"));
            client.newCall(request).execute().close();
            // A sign-in answer without idToken leaves the next request without the header again.
            signIn(new Intent().putExtra("email", "te@example.com"));
            client.newCall(request).execute().close();
            assertEquals(Arrays.asList("null", "tok-te", "null"), headers);
        } finally {
            server.stop(0);
        }
    }

    private static void signIn(Intent answer) {
        // The returned task is ignored; the next request shows the effect.
        GoogleSignIn.getSignedInAccountFromIntent(answer);
    }

    private static String loggedId(String id) {
        ShadowLog.reset();
        GlobalClass.logContentSelected(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()), "definition", id);
        String msg = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        Matcher m = Pattern.compile("item_id=([^,}]*)").matcher(msg);
        // The event must be select_content with item_name equal to item_id, and that id is
        // returned.
        assertTrue(msg, m.find() && msg.contains("item_name=" + m.group(1)) && msg.startsWith("event select_content"));
        return m.group(1);
    }
}
