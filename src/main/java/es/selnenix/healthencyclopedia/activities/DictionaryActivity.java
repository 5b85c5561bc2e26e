/*
 * Shows the dictionary screen. onCreate inflates the layout, makes the underlined professional
 * title open the account info screen, and starts DictionaryLoadTask. onCreateOptionsMenu attaches
 * a search box whose text filters the shared static adapter, and expands it when the intent
 * carries the extended-search flag. The options menu opens other screens or the share helpers,
 * logging most choices to analytics.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.adapter.DictionaryAdapter;
import es.selnenix.healthencyclopedia.tasks.DictionaryLoadTask;
import es.selnenix.healthencyclopedia.util.AppShareHelper;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import org.apache.commons.lang3.StringUtils;

public class DictionaryActivity extends AppCompatActivity {

    /**
     * Static and read by the search listeners; this class never assigns it, so it must be set
     * before the first query.
     */
    public static DictionaryAdapter adapter;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_diccionary);
        TextView title = (TextView) findViewById(R.id.title_professional);
        // Adds the underline flag to the existing paint flags, so other flags already set on the
        // title are kept.
        title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AccountInfoActivity.class);
                startActivity(intent);
            }
        });
        analytics = FirebaseAnalytics.getInstance(this);
        // DictionaryLoadTask receives this activity and does the loading.
        new DictionaryLoadTask(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dictionary, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // DefinitionActivity's search item sets SHOW_EXTENDED_SEARCH, which opens the search box
        // as soon as the menu is built; without it the box starts collapsed.
        if (getIntent().getBooleanExtra("SHOW_EXTENDED_SEARCH", false)) {
            MenuItemCompat.expandActionView(searchItem);
        }

        // Both submitting and typing run the same filter with accents stripped, so "corazón"
        // filters as "corazon". Returning true marks the event as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                adapter.getFilter().filter(StringUtils.stripAccents(s));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(StringUtils.stripAccents(s));
                return true;
            }
        });

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Each handled item returns true to consume the selection; logging happens only for the
        // items that call logContentSelected, and unknown items go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_bookmark_ads:
                GlobalClass.logContentSelected(analytics, "Action", "Show bookmark ad");
                intent = new Intent(this, BookmarkAdsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_bookmark_definitions:
                GlobalClass.logContentSelected(analytics, "Action", "Show bookmark definitions");
                intent = new Intent(this, BookmarkDefinitionsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_home:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_my_account:
                intent = new Intent(this, AccountDashboardActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_questions:
                GlobalClass.logContentSelected(analytics, "Action", "Questions and Answers");
                intent = new Intent(this, QuestionActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_share_whatsApp:
                GlobalClass.logContentSelected(analytics, "Action", "Share App on WhatsApp");
                AppShareHelper.shareAppOnWhatsApp(this);
                return true;
            case R.id.action_share_twitter:
                GlobalClass.logContentSelected(analytics, "Action", "Share on Twitter");
                AppShareHelper.shareOnTwitter(this);
                return true;
            case R.id.action_share_facebook:
                GlobalClass.logContentSelected(analytics, "Action", "Share App on Facebook");
                AppShareHelper.shareAppOnFacebook(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
