/*
 * Lists the advertisements the user bookmarked, read from the "adBookmarks" JSON array in the
 * app's private preferences. onCreate turns each stored object into an Ad in array order, then
 * shows either the empty text or the list. Tapping an entry opens AdActivity for that ad. A swipe
 * removes the entry from the stored array and from the adapter by the same position, which works
 * because the list mirrors the array order.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.adapter.AdAdapter;
import es.selnenix.healthencyclopedia.listeners.ListSwipeDeleteListener;
import es.selnenix.healthencyclopedia.models.Ad;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkAdsActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate in the stored array's order, and shared with the adapter, so a list
     * position equals an array index.
     */
    private ArrayList<Ad> ads = new ArrayList<>();

    private void setupList () {

        // The adapter wraps the ads list itself, so removing through the adapter also shrinks that
        // list.
        final AdAdapter adapter = new AdAdapter(this, R.layout.activity_list_ads, ads);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Click on list item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

                // Show the AD activity here
                Intent adIntent = new Intent(BookmarkAdsActivity.this, AdActivity.class);
                Ad ad = (Ad) parent.getItemAtPosition(position);

                adIntent.putExtra("AD_ID", ad.getId());
                // Always sends true for this flag when opening an ad from the bookmarks.
                adIntent.putExtra("AD_PHONE", true);
                startActivity(adIntent);

            }
        });

        // Swipe to remove list item
        ListSwipeDeleteListener touchListener = new ListSwipeDeleteListener(listView, new ListSwipeDeleteListener.SwipeDeleteCallback() {
            @Override
            public void onDismiss (ListView listView, int[] reverseSortedPositions) {
                // Each position is removed from the stored array first and then from the adapter,
                // so both drop the same entry. notifyDataSetChanged then redraws once for the
                // whole batch.
                for (int position : reverseSortedPositions) {
                    removeBookmark(position);
                    adapter.remove(adapter.getItem(position));
                }
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(touchListener.makeScrollListener());
    }

    private void removeBookmark (Integer position) {

        SharedPreferences globalPrefs = getSharedPreferences("HealthEncyclopediaPreferences", MODE_PRIVATE);
        // Starts as an empty array so the variable is assigned for the write below even when
        // parsing throws.
        JSONArray adsJson = new JSONArray();

        try {

            adsJson = new JSONArray(globalPrefs.getString("adBookmarks", "[]"));
            adsJson = AppUtils.removeJsonObject(position, adsJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putString("adBookmarks", adsJson.toString());
        // apply writes the whole array back without blocking the caller.
        editor.apply();

    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_bookmark_ads);

        // Retrieve bookmarked advertisements
        SharedPreferences globalPrefs = getSharedPreferences("HealthEncyclopediaPreferences", MODE_PRIVATE);
        JSONArray adsJson;

        try {

            adsJson = new JSONArray(globalPrefs.getString("adBookmarks", "[]"));

            for (int i = 0; i < adsJson.length(); i++) {

                Ad ad = new Ad();
                JSONObject jsonObject = adsJson.getJSONObject(i);

                // id and name are required. If either is missing, the outer catch ends the loop,
                // and only the ads read before it are kept.
                ad.setId(jsonObject.getInt("id"));
                ad.setName(jsonObject.getString("name"));

                try {

                    // A missing "especialty" throws here and is replaced by the resource text, so
                    // the entry is still listed.
                    ad.setEspecialty(jsonObject.getString("especialty"));

                } catch (JSONException e) {

                    // Fall back to a default text when "especialty" is missing
                    ad.setEspecialty(getResources().getString(R.string.especialty_bookmark_missing));

                }

                ads.add(ad);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Show the empty text or the list of results
        if (ads.size() == 0) {

            TextView emptyBookmarkAds = findViewById(R.id.empty_bookmark_ads);
            emptyBookmarkAds.setVisibility(View.VISIBLE);

        } else {
            setupList();
        }

    }

}
