/*
 * Lists the dictionary terms the user bookmarked, read from the "bookmarks" JSON array in the
 * app's private preferences. onCreate builds one DictionaryTerm per stored object in array order,
 * and feeds the list to an ArrayAdapter with an empty view. Tapping a term opens
 * DefinitionActivity with a URI made from the term id. A swipe deletes the entry at the same
 * position from the stored array and from the adapter, which works because both keep the same
 * order. The options menu logs each action to Firebase Analytics before sharing the app or moving
 * to another screen.
 */
package es.selnenix.healthencyclopedia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.listeners.ListSwipeDeleteListener;
import es.selnenix.healthencyclopedia.models.DictionaryTerm;
import es.selnenix.healthencyclopedia.util.AppShareHelper;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BookmarkDefinitionsActivity extends AppCompatActivity {

    /**
     * Built once in onCreate in the stored array's order and shared with the adapter, so a list
     * position equals an array index.
     */
    private ArrayList<DictionaryTerm> terms = new ArrayList<>();
    private ArrayAdapter<DictionaryTerm> adapter;
    private ListView listView;
    private FirebaseAnalytics analytics;

    /**
     * Removes the entry at this list position from the stored array and writes the whole array
     * back with apply. This relies on terms having been built in array order.
     */
    private void removeBookmark (Integer position) {

        SharedPreferences globalPrefs = getSharedPreferences("HealthEncyclopediaPreferences", MODE_PRIVATE);
        // Starts as an empty array so the variable is assigned for the write below even when
        // parsing throws.
        JSONArray bookmarks = new JSONArray();
        try {
            bookmarks = new JSONArray(globalPrefs.getString("bookmarks", "[]"));
            bookmarks = AppUtils.removeJsonObject(position, bookmarks);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putString("bookmarks", bookmarks.toString());
        editor.apply();

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_bookmark_definitions);
        analytics = FirebaseAnalytics.getInstance(this);
        // Retrieve bookmarked definitions
        SharedPreferences globalPrefs = getSharedPreferences("HealthEncyclopediaPreferences", MODE_PRIVATE);
        try {
            // A missing id or title throws to the catch below, which ends the loop and keeps only
            // the terms read before it.
            JSONArray bookmarks = new JSONArray(globalPrefs.getString("bookmarks", "[]"));
            for (int i = 0; i < bookmarks.length(); i++) {
                DictionaryTerm term = new DictionaryTerm();
                term.setId(bookmarks.getJSONObject(i).getInt("id"));
                term.setTitle(bookmarks.getJSONObject(i).getString("title"));
                terms.add(term);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Create the list of bookmarked definitions.
        listView = findViewById(R.id.listView);
        // simple_list_item_1 shows each term through its toString.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, terms);

        // Set the ArrayAdapter as the ListView's adapter.
        listView.setAdapter(adapter);
        // The empty view shows whenever the adapter has no items, including after the last one is
        // swiped away.
        listView.setEmptyView(findViewById(R.id.emptyBookmarkDefinitions));

        // Click on list item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                // Show the definition here
                Intent defIntent = new Intent(BookmarkDefinitionsActivity.this, DefinitionActivity.class);
                DictionaryTerm term = (DictionaryTerm) parent.getItemAtPosition(position);
                // The term id becomes the last path segment; for example, id 42 gives
                // DEFINITIONS_URI followed by "/42".
                Uri localUri = Uri.withAppendedPath(GlobalClass.DEFINITIONS_URI, String.valueOf(term.getId()));
                defIntent.setData(localUri);
                startActivity(defIntent);
            }
        });

        // Swipe to remove list item
        ListSwipeDeleteListener touchListener = new ListSwipeDeleteListener(listView,
                new ListSwipeDeleteListener.SwipeDeleteCallback() {
                    @Override
                    public void onDismiss (ListView listView, int[] positions) {
                        // Each position is removed from the stored array first and then from the
                        // adapter, so both drop the same entry before the single redraw below.
                        for (int position : positions) {
                            removeBookmark(position);
                            adapter.remove(adapter.getItem(position));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
        // One listener handles touches directly and, through makeScrollListener, scroll events as
        // well.
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(touchListener.makeScrollListener());
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bookmark_definitions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share_facebook :
                // Each case logs an analytics event first and then acts; the sharing cases share
                // the app itself, not a single definition.
                GlobalClass.logContentSelected(analytics,"Action","Share App on Facebook");
                AppShareHelper.shareAppOnFacebook(this);
                return true;
            case R.id.action_share_twitter :
                GlobalClass.logContentSelected(analytics,"Action","Share on Twitter");
                AppShareHelper.shareOnTwitter(this);
                return true;
            case R.id.action_share_whatsApp :
                GlobalClass.logContentSelected(analytics,"Action","Share App on WhatsApp");
                AppShareHelper.shareAppOnWhatsApp(this);
                return true;
            case R.id.action_questions :
                GlobalClass.logContentSelected(analytics,"Action","Questions and Answers");
                Intent questionsIntent = new Intent(this, QuestionActivity.class);
                startActivity(questionsIntent);
                return true;
            case R.id.action_search:
                GlobalClass.logContentSelected(analytics, "Action", "Search in dictionary");
                Intent intent = new Intent(BookmarkDefinitionsActivity.this, DictionaryActivity.class);

                intent.putExtra("SHOW_EXTENDED_SEARCH", true);
                // navigateUpTo finishes this screen and returns to DictionaryActivity, carrying
                // the SHOW_EXTENDED_SEARCH flag.
                NavUtils.navigateUpTo(this, intent);
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }

    }

}
