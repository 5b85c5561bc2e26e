/*
 * Checks the offers and ads screens against the test server. It covers the nearby-offers list
 * started from home, paging by ten through an id list passed in the intent, filtering by
 * specialty, the ad screen with its view count and bookmark, and the bookmark list with swipe
 * delete. It also checks row recycling in MyAdAdapter and the flags on the owner's card. Screens
 * load asynchronously, so each check polls with waitFor. Ad balances are read straight from
 * AdService before and after an action to see whether opening an ad charged a view.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.activities.AccountAdActivity;
import es.selnenix.healthencyclopedia.activities.AdActivity;
import es.selnenix.healthencyclopedia.activities.BookmarkAdsActivity;
import es.selnenix.healthencyclopedia.activities.MainActivity;
import es.selnenix.healthencyclopedia.activities.RandomOffersActivity;
import es.selnenix.healthencyclopedia.adapter.MyAdAdapter;
import es.selnenix.healthencyclopedia.models.MyAd;
import es.selnenix.healthencyclopedia.service.AdService;
import es.selnenix.healthencyclopedia.service.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OffersAndAdsTest extends AppTestCase {
    /**
     * Titles the offer rows show for ad id 1 and ad id 3, the two ids the paging test builds its
     * list from.
     */
    private static final String ANA = "Centro Nutrisalud", MARTA = "Clínica Bienestar";

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the ad's balance with a blocking server call, so a test can compare it before and
     * after opening the ad.
     */
    private static int balance(int adId) throws Exception {
        return ApiClient.create(AdService.class).getMyAd(adId).execute().body().getBalance();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Builds the ad screen from the intent and returns only once the ad_data block is visible,
     * which marks the load as finished.
     */
    private static AdActivity openAd(Intent intent) throws Exception {
        AdActivity a = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        waitFor(() -> a.findViewById(R.id.ad_data).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Collects every row's ad_title in display order, so a whole page can be compared as one list.
     */
    private static List<String> titles(LinearLayout list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.ad_title));
        return titles;
    }

    /** Waits for a page of Ana's rows then Marta's, and checks the more button. */
    private static void page(RandomOffersActivity a, int ana, int marta, boolean more) throws Exception {
        List<String> expected = new ArrayList<>(Collections.nCopies(ana, ANA));
        expected.addAll(Collections.nCopies(marta, MARTA));
        // Comparing the whole ordered list, not just the child count, catches pages whose rows are
        // in the wrong order or that still hold rows from the previous page.
        waitFor(() -> titles(a.findViewById(R.id.offer_list)).equals(expected));
        assertEquals(more ? View.VISIBLE : View.GONE, a.findViewById(R.id.more_button).getVisibility());
    }

    @Test
    public void nearbyOffersOpenFromHomeWithTheLocation() throws Exception {
        grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_offers).performClick();
        // The offers screen is started asynchronously, so the test waits until an intent is
        // recorded before taking it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        RandomOffersActivity a = Robolectric.buildActivity(RandomOffersActivity.class, intent).setup().get();
        LinearLayout list = a.findViewById(R.id.offer_list);
        waitFor(() -> list.getChildCount() > 0);
        // Counts the idList entries by occurrences of the "id" key. A list with two entries splits
        // into three pieces, giving 2. That count must equal the number of rows, which works
        // because the hidden more button shows that everything fits on one page.
        assertEquals(intent.getStringExtra("idList").split("\"id\"").length - 1, list.getChildCount());
        assertEquals(ANA, text(list.getChildAt(0), R.id.ad_title));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ad_featured).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.more_button).getVisibility());

        list.getChildAt(0).findViewById(R.id.ad_more_info).performClick();
        Intent ad = shadowOf(a).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(1, ad.getIntExtra("AD_ID", 0));
        assertTrue(ad.getBooleanExtra("AD_COUNT", false) && ad.getBooleanExtra("AD_PHONE", false));
    }

    @Test
    public void offersPageByTenAndAFilterStartsAgain() throws Exception {
        // Builds 23 entries: indices 0 to 12 are ad 1 in specialty 1 and 13 to 22 are ad 3 in
        // specialty 3. Pages of ten therefore hold 10 ANA rows, then 3 ANA and 7 MARTA, then the
        // last 3 MARTA with no more button.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 23; i++) {
            json.append(i == 0 ? "" : ",").append(i < 13 ? "{\"id\":1,\"especialty_id\":1,\"especialty_name\":\"Nutrición\"}"
                    : "{\"id\":3,\"especialty_id\":3,\"especialty_name\":\"Psicología\"}");
        }
        RandomOffersActivity a = Robolectric.buildActivity(RandomOffersActivity.class, new Intent().putExtra("idList", json + "]")).setup().get();
        View more = a.findViewById(R.id.more_button);
        page(a, 10, 0, true);
        more.performClick();
        page(a, 3, 7, true);
        more.performClick();
        page(a, 0, 3, false);
        // Marta's featured period is over: no star.
        assertEquals(View.GONE, ((LinearLayout) a.findViewById(R.id.offer_list)).getChildAt(0).findViewById(R.id.ad_featured).getVisibility());
        // Index 2 leaves only the ten ad 3 entries, exactly one page and so no more button. Going
        // back to index 0 restarts at the first page of all 23 instead of continuing.
        Spinner spinner = a.findViewById(R.id.offer_especialties);
        assertEquals(3, spinner.getCount());
        spinner.setSelection(2);
        page(a, 0, 10, false);
        spinner.setSelection(0);
        page(a, 10, 0, true);
    }

    @Test
    public void adDetailsCountTheViewAndBookmarkedAdsOpenAndSwipeDelete() throws Exception {
        // The balance is read first because opening with AD_COUNT true must take exactly one unit
        // off it.
        int balance = balance(1);
        AdActivity a = openAd(new Intent().putExtra("AD_ID", 1).putExtra("AD_COUNT", true).putExtra("AD_PHONE", true));
        assertEquals("Dra. Ana García López", text(a.findViewById(R.id.ad_data), R.id.ad_name));
        assertEquals("Teléfono: 910000001", text(a.findViewById(R.id.ad_data), R.id.ad_phone));
        assertEquals(balance - 1, balance(1));
        // Two presses still leave a single stored entry for ad 1, so a second press neither
        // duplicates nor removes it.
        a.findViewById(R.id.ad_bookmark).performClick();
        a.findViewById(R.id.ad_bookmark).performClick();
        JSONArray stored = new JSONArray(prefs().getString("adBookmarks", "[]"));
        assertEquals(1, stored.length());
        assertEquals(1, stored.getJSONObject(0).getInt("id"));

        BookmarkAdsActivity b = Robolectric.buildActivity(BookmarkAdsActivity.class).setup().get();
        ListView listView = b.findViewById(R.id.listView);
        waitFor(() -> listView.getChildCount() == 1);
        assertEquals("Ana García López", text(listView.getChildAt(0), R.id.ad_name));
        // Opening from the bookmark list shows the phone but does not count the view, so it does
        // not charge the ad.
        shadowOf(listView).performItemClick(0);
        Intent open = shadowOf(b).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("AD_ID", 0));
        assertTrue(open.getBooleanExtra("AD_PHONE", false));
        assertFalse(open.getBooleanExtra("AD_COUNT", false));

        // A rightward drag at half the row's height from x 5 to 90% of the list width over 100 ms.
        // It must remove the bookmark from both the stored array and the adapter.
        float y = listView.getChildAt(0).getHeight() / 2f, x = listView.getWidth() * 0.9f;
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("[]", prefs().getString("adBookmarks", null));
        assertEquals(0, listView.getAdapter().getCount());
    }

    private static MyAd ad(String workplace, String firstOffer, String offer) {
        MyAd ad = new MyAd();
        ad.setTitle("Dra.");
        ad.setName("Ana García");
        ad.setCity("Madrid");
        ad.setWorkplace(workplace);
        ad.setFirstOffer(firstOffer);
        ad.setOffer(offer);
        return ad;
    }

    /** A row view reused for another ad shows that ad's star, subtitle and offers, not the last ad's. */
    @Test
    public void offerRowReusedForAnotherAdShowsItsOwnSections() {
        // The bare ad has an empty workplace and no offers, so every optional section must hide.
        // The full ad is featured until 86400000 ms (one day) from now, so its star is active.
        MyAd full = ad(ANA, "Primera consulta gratis", "10% de descuento"), bare = ad("", null, null);
        full.setFeatured(true);
        full.setExpirationDate(new Date(System.currentTimeMillis() + 86400000L));
        Context app = RuntimeEnvironment.getApplication();
        MyAdAdapter adapter = new MyAdAdapter(app, R.layout.activity_list_random_offers, v -> { }, List.of(full, bare, full));
        LinearLayout parent = new LinearLayout(app);
        // Row 0 is inflated fresh, then the same view is passed back as convertView for the bare
        // ad at 1 and the full ad at 2. Every visibility must therefore be reset on each bind: row
        // 1 expects all four GONE and row 2 all four VISIBLE.
        View row = adapter.getView(0, null, parent);
        for (int i = 1; i <= 2; i++) {
            row = adapter.getView(i, row, parent);
            for (int id : new int[]{R.id.ad_featured, R.id.ad_subtitle, R.id.ad_first_offer_layout, R.id.ad_offer_view}) {
                assertEquals("row " + i, i == 2 ? View.VISIBLE : View.GONE, row.findViewById(id).getVisibility());
            }
        }
    }

    /** The owner's card (AdUtils.loadAdDetails): star only while featured, alert only with no clicks and no active featuring. */
    @Test
    public void cardShowsActiveFeaturingAndZeroBalance() throws Exception {
        // Sized four so that the index matches ad ids 1 to 3; index 0 stays unused.
        AccountAdActivity[] cards = new AccountAdActivity[4];
        for (int id = 1; id <= 3; id++) {
            AccountAdActivity c = cards[id] = Robolectric.buildActivity(AccountAdActivity.class, new Intent().putExtra("AD_ID", id)).setup().get();
            waitFor(() -> c.findViewById(R.id.random_ad).getVisibility() == View.VISIBLE);
        }
        // 1 Ana: featured until 2099, clicks left. 2 Luis: not featured, no clicks. 3 Marta: featuring over, clicks left.
        int[][] shown = {{R.id.ad_featured, 1, 0, 0}, {R.id.ad_alert_balance, 0, 1, 0}, {R.id.ad_feature_view, 0, 1, 0}, {R.id.ad_featured_view, 1, 0, 1}};
        // Each row of shown holds a view id followed by the expected visibility for ads 1, 2 and
        // 3, where 1 means VISIBLE. For example, ad_alert_balance is visible only on ad 2.
        for (int[] row : shown) {
            for (int id = 1; id <= 3; id++) {
                assertEquals(row[0] + " of ad " + id, row[id] == 1 ? View.VISIBLE : View.GONE, cards[id].findViewById(row[0]).getVisibility());
            }
        }

        // Its link opens the ad neither counted nor with the phone.
        int balance = balance(3);
        cards[3].findViewById(R.id.ad_more_info).performClick();
        AdActivity a = openAd(shadowOf(cards[3]).getNextStartedActivity());
        assertEquals(View.GONE, a.findViewById(R.id.ad_phone).getVisibility());
        assertEquals(balance, balance(3));
    }
}
