/*
 * Reads the id and two flags from the intent and fetches the ad, passing the count flag to the
 * server; the progress view is hidden whatever the outcome. A successful response fills each text
 * view through showText and showLabelled, which hide a view whose text is empty, then reveals the
 * data block; any error shows the connection status instead. The fetched ad is kept in a field
 * that the bookmark button reads, and storeBookmark merges it into a JSON list in shared
 * preferences.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Ad;
import es.selnenix.healthencyclopedia.service.AdService;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the details of the ad in the AD_ID extra. AD_COUNT (false when absent) says whether the
 * server counts this view as a click, and AD_PHONE whether the phone is shown. The ad can be
 * bookmarked for BookmarkAdsActivity.
 */
public class AdActivity extends AppCompatActivity {

    private FirebaseAnalytics analytics;
    /**
     * Null until the fetch succeeds; showAd and storeBookmark both read it.
     */
    private Ad ad;

    /**
     * Shows text in the view, or hides the view when the text is empty.
     */
    private void showText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        // Null and an empty string both count as empty, so a missing value hides the view.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /**
     * Shows the text after its label, or hides the view when the text is empty.
     */
    private void showLabelled(int viewId, int labelId, String text) {
        // Passing null for empty text makes showText hide the view, so no lone label appears;
        // otherwise the text fills the label string's format argument.
        showText(viewId, TextUtils.isEmpty(text) ? null : getString(labelId, text));
    }

    private void showAd(boolean showPhone) {
        String name = ad.getName();
        // A non-empty title goes before the name with one space between; with no title the name
        // shows alone.
        if (!TextUtils.isEmpty(ad.getTitle())) {
            name = ad.getTitle() + " " + name;
        }
        showText(R.id.ad_name, name);
        showText(R.id.ad_especialty, ad.getEspecialty());
        showText(R.id.ad_workplace, ad.getWorkplace());
        showText(R.id.ad_address, ad.getAddress());
        // "Centro" and "Madrid" give "Centro, Madrid"; an empty neighborhood gives "Madrid".
        String place = ad.getCity();
        if (!TextUtils.isEmpty(ad.getNeighborhood())) {
            place = ad.getNeighborhood() + ", " + place;
        }
        showText(R.id.ad_place, place);
        // Without the AD_PHONE flag null is passed, so the phone view is hidden even when the ad
        // has a phone.
        showLabelled(R.id.ad_phone, R.string.ad_phone_label, showPhone ? ad.getPhone() : null);
        showText(R.id.ad_web, ad.getWeb());
        showLabelled(R.id.ad_first_offer, R.string.ad_first_offer_label, ad.getFirstOffer());
        showLabelled(R.id.ad_offer, R.string.ad_offer_label, ad.getOffer());

        // Revealed last, after every field has been set or hidden.
        findViewById(R.id.ad_data).setVisibility(View.VISIBLE);
    }

    private void showConnectionError() {
        findViewById(R.id.status).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.statusError)).setText(getResources().getString(R.string.connection_error));
    }

    /**
     * Bookmarks live in "HealthEncyclopediaPreferences" under "adBookmarks" as a JSON array of
     * {id, name, especialty} objects, as BookmarkAdsActivity reads them. An id already present is
     * not added twice.
     */
    private void storeBookmark() {
        SharedPreferences prefs = getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();

        try {
            // A missing key reads as "[]", so the first bookmark starts a new array.
            jsonArray = new JSONArray(prefs.getString("adBookmarks", "[]"));
            boolean alreadyStored = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject stored = jsonArray.optJSONObject(i);
                // Entries that are not objects or lack an id are skipped by the duplicate check.
                if (stored != null && stored.has("id") && stored.optInt("id") == ad.getId()) {
                    alreadyStored = true;
                }
            }
            if (!alreadyStored) {
                JSONObject object = new JSONObject();
                object.put("id", ad.getId());
                object.put("name", ad.getName());
                object.put("especialty", ad.getEspecialty());
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            // If the stored string does not parse, jsonArray keeps the empty array made above, and
            // that empty array is what gets written back.
            e.printStackTrace();
        }
        // Written back even when the id was already there, and the saved toast shows in both
        // cases.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("adBookmarks", jsonArray.toString());
        editor.apply();

        Toast.makeText(this, R.string.ad_bookmark_saved, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_ad);
        analytics = FirebaseAnalytics.getInstance(this);

        // A missing AD_ID gives 0, and that 0 is sent as the id.
        int adId = getIntent().getIntExtra("AD_ID", 0);
        boolean count = getIntent().getBooleanExtra("AD_COUNT", false);
        final boolean showPhone = getIntent().getBooleanExtra("AD_PHONE", false);

        final LinearLayout progress = (LinearLayout) findViewById(R.id.ad_progress);
        ApiClient.create(AdService.class).getAd(adId, count).enqueue(new Callback<Ad>() {
            @Override
            public void onResponse(Call<Ad> call, Response<Ad> response) {
                progress.setVisibility(View.GONE);
                // A successful response with no body is handled like an error, so showAd never
                // runs with a null ad.
                if (response.isSuccessful() && response.body() != null) {
                    ad = response.body();
                    showAd(showPhone);
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                    showConnectionError();
                }
            }

            @Override
            public void onFailure(Call<Ad> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());
                progress.setVisibility(View.GONE);
                showConnectionError();
            }
        });

        // The button sits inside ad_data, which is shown only once the ad has loaded.
        ((Button) findViewById(R.id.ad_bookmark)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalClass.logContentSelected(analytics, "Action", "Store bookmark ad");
                storeBookmark();
            }
        });
    }
}
