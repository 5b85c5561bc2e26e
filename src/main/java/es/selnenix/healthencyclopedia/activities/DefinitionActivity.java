/*
 * Shows one encyclopedia definition and the actions around it. onCreate takes the definition id
 * from the intent's data URI, from its extras, or from the bundle kept in GlobalClass. It then
 * starts DefinitionLoadTask with a Handler bound to this activity and asks for the location. The
 * loaded text arrives in handleMessage, which parses it into the definition field and fills or
 * hides each view. The share methods read back from those views, and the bookmark uses the parsed
 * field. Once location is permitted, its coordinates go to AdUtils.showRandomAd; a refused
 * permission closes the screen.
 */
package es.selnenix.healthencyclopedia.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.tasks.DefinitionLoadTask;
import es.selnenix.healthencyclopedia.tasks.ImageLoadTask;
import es.selnenix.healthencyclopedia.models.Definition;
import es.selnenix.healthencyclopedia.parser.DefinitionParser;
import es.selnenix.healthencyclopedia.util.AdUtils;
import es.selnenix.healthencyclopedia.util.AppShareHelper;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the loader's result is delivered to handleMessage through
 * the Handler created in onCreate.
 */
public class DefinitionActivity extends AppCompatActivity implements Handler.Callback {

    private final String logTag = "DefinitionActivity";
    /**
     * Set in onCreate and passed to every logContentSelected call in the options menu.
     */
    private FirebaseAnalytics analytics;
    /**
     * Null until handleMessage parses a result, which is why the bookmark menu item checks it
     * before calling storeBookmark.
     */
    private Definition definition;
    /**
     * Filled from the last known location and left at 0.0 until a non-null location arrives.
     */
    private double latitude;
    private double longitude;
    /**
     * Created in requestLocation and reused by onRequestPermissionsResult, so requestLocation must
     * run first.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Read once in onCreate and captured by the game and question click listeners.
     */
    private Integer definitionId;

    /**
     * Sends the text from buildShareText as ACTION_SEND, limited to the WhatsApp package. If that
     * app is missing, startActivity throws ActivityNotFoundException and a short toast is shown
     * instead.
     */
    private void shareWhatsApp() {
        Intent whatsAppIntent = new Intent();
        whatsAppIntent.setAction(Intent.ACTION_SEND);
        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
        whatsAppIntent.setType("text/plain");
        whatsAppIntent.setPackage("com.whatsapp");

        try {
            startActivity(whatsAppIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.whatsApp_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the image into the imageView
     *
     * @param url       the url of the image
     * @param imageView imageView to load image
     */
    private void loadImage(String url, ImageView imageView) {
        // The name passed in is the file name that handleMessage builds; ImageLoadTask does the
        // fetching and sets the view.
        new ImageLoadTask(imageView).execute(url);
    }


    private void shareOnFacebook() {
        // Reads the text shown in the views rather than the definition field, so the share matches
        // what is on screen.
        String title = ((TextView) findViewById(R.id.title)).getText().toString();
        String content = ((TextView) findViewById(R.id.content)).getText().toString();

        // A body over 303 characters is cut to its first 300 plus "...", so the shared body never
        // exceeds 303. For example, 350 characters become 303. A body of 301 to 303 characters
        // goes through whole, because cutting it would not make it shorter.
        if (content.length() > 303) {
            content = content.substring(0, 300) + "...";
        }

        // Uses the callback manager held by MainActivity and the app's store page link as the
        // shared link.
        AppUtils.shareOpenGraph(this, MainActivity.getCallbackManager(), title, content, "https://play.google.com/store/apps/details?id=es.selnenix.healthencyclopedia");
    }

    /**
     * Builds the sharing string.
     *
     * @return the string that can be share in social networks
     */
    private String buildShareText() {
        StringBuilder message = new StringBuilder();
        message.append(((TextView) findViewById(R.id.title)).getText()).append("\n\n");
        String synonyms = ((TextView) findViewById(R.id.synonyms)).getText().toString();
        if (!synonyms.equals("")) {
            message.append(synonyms).append("\n");
        }
        message.append(((TextView) findViewById(R.id.content)).getText()).append("\n");
        String supplementaryTitle = ((TextView) findViewById(R.id.supplementaryTitle)).getText().toString();
        if (!supplementaryTitle.equals("")) {
            message.append(supplementaryTitle).append("\n");
        }
        String supplementaryContent = ((TextView) findViewById(R.id.supplementaryContent)).getText().toString();
        if (!supplementaryContent.equals("")) {
            message.append(supplementaryContent).append("\n");
        }
        message.append("\n").append("https://play.google.com/store/apps/details?id=es.selnenix.healthencyclopedia").append("\n").append(getString(R.string.app_name)).append("\n");
        message.append(getResources().getString(R.string.copyright_info));

        return message.toString();
    }

    private void storeBookmark() {
        // Bookmarks are kept as a JSON array of {id, title} objects under the "bookmarks"
        // preference, starting from "[]" when none are stored.
        SharedPreferences prefs = getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray = new JSONArray(prefs.getString("bookmarks", "[]"));
            // Skip definitions that are already bookmarked
            boolean alreadyStored = false;
            // Every entry is checked, and entries that are not objects or have no id are ignored,
            // so an id is stored at most once. For example, with [{id:5},{id:9}] and definition 9,
            // nothing is added.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject stored = jsonArray.optJSONObject(i);
                if (stored != null && stored.has("id") && stored.optInt("id") == definition.getId()) {
                    alreadyStored = true;
                }
            }
            if (!alreadyStored) {
                JSONObject object = new JSONObject();
                object.put("id", definition.getId());
                object.put("title", definition.getTitle());
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The array is written back and the toast is shown even when the definition was already
        // bookmarked.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bookmarks", jsonArray.toString());
        editor.apply();

        Toast.makeText(this, R.string.save_bookmark_definition, Toast.LENGTH_LONG).show();
    }

    private void requestLocation() {
        // Asks for the location only when fine or coarse permission is already held; otherwise it
        // starts the permission request, and the lookup continues in onRequestPermissionsResult.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Check permissions and request location if available
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager
                .PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Requests both permissions with code 1, the code that onRequestPermissionsResult
            // handles.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            // Uses only the last known location; a null result means no fix, so no ad is shown.
            locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        AdUtils.showRandomAd(DefinitionActivity.this, latitude, longitude, 1);
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Expects the loader's text under the "definition" key of the message data. It is wrapped
        // in a byte stream using the platform default charset for DefinitionParser.
        String definitionString = msg.getData().getString("definition");
        try {
            InputStream inputStream = new ByteArrayInputStream(definitionString.getBytes());
            definition = DefinitionParser.parseDefinition(inputStream);
            ((TextView) findViewById(R.id.title)).setText(definition.getTitle());
            TextView synonymsView = (TextView) findViewById(R.id.synonyms);

            // Synonyms are joined with ", ", so [a, b, c] gives "a, b, c". An empty list hides the
            // synonyms line instead.
            List<String> synonyms = definition.getSynonyms();
            if (!synonyms.isEmpty()) {
                StringBuilder synonymsString = new StringBuilder();
                for (int i = 0; i < synonyms.size(); i++) {
                    synonymsString.append(synonyms.get(i));
                    if (i < synonyms.size() - 1) {
                        synonymsString.append(", ");
                    }
                }
                synonymsView.setText(synonymsString);
            } else {
                synonymsView.setVisibility(View.GONE);
            }

            // The image field is turned into a file name, so "x" becomes "m_x.jpg"; an empty field
            // loads nothing.
            if (!TextUtils.isEmpty(definition.getImage())) {
                ImageView imageView = (ImageView) findViewById(R.id.image);
                loadImage("m_" + definition.getImage() + ".jpg", imageView);
            }

            ((TextView) findViewById(R.id.content)).setText(definition.getContent());
            TextView supplementaryTitleView = (TextView) findViewById(R.id.supplementaryTitle);
            if (!TextUtils.isEmpty(definition.getSupplementaryTitle())) {
                supplementaryTitleView.setText(definition.getSupplementaryTitle());
            } else {
                supplementaryTitleView.setVisibility(View.GONE);
            }

            TextView supplementaryContentView = (TextView) findViewById(R.id.supplementaryContent);
            if (!TextUtils.isEmpty(definition.getSupplementaryContent())) {
                supplementaryContentView.setText(definition.getSupplementaryContent());
            } else {
                supplementaryContentView.setVisibility(View.GONE);
            }

            TextView treatmentTitleView = (TextView) findViewById(R.id.treatmentTitle);
            TextView treatmentView = (TextView) findViewById(R.id.treatmentContent);
            // Cleared before the treatment check so that a bundle from an earlier definition does
            // not stay in GlobalClass when this one has a short treatment or none.
            GlobalClass.setBundle(null);

            if (!TextUtils.isEmpty(definition.getTreatment())) {
                StringBuilder treatmentViewHtml = new StringBuilder();
                String treatment = definition.getTreatment();
                // A treatment over 90 characters shows its first 90 characters, then "... " and a
                // link to the app's own treatment URI. Its id, title and full text are put into
                // the GlobalClass bundle. For example, 150 characters show 90. A shorter treatment
                // is shown whole as plain text and leaves the bundle null.
                if (treatment.length() > 90) {
                    treatmentViewHtml.append(treatment.substring(0, 90)).append("... ").append("<a href=\"es.selnenix.healthencyclopedia://treatment\">M&aacute;s</a>");
                    treatmentView.setText(Html.fromHtml(treatmentViewHtml.toString()));
                    treatmentView.setMovementMethod(LinkMovementMethod.getInstance());
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", definition.getId());
                    bundle.putString("title", definition.getTitle());
                    bundle.putString("treatment", definition.getTreatment());
                    GlobalClass.setBundle(bundle);
                } else {
                    treatmentViewHtml.append(treatment);
                    treatmentView.setText(treatmentViewHtml.toString());
                }

                // The treatment title and body are made visible only on this path, so without a
                // treatment they keep their layout visibility.
                treatmentTitleView.setVisibility(View.VISIBLE);
                treatmentView.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(definition.getSecondaryImage())) {
                ImageView imageView = (ImageView) findViewById(R.id.secondaryImage);
                loadImage("m_" + definition.getSecondaryImage() + ".jpg", imageView);
            }

            TextView moreInfoView = (TextView) findViewById(R.id.moreInfo);
            // The "more info" heading is hidden only when all three links are empty. Each link
            // below is shown or hidden on its own.
            if (TextUtils.isEmpty(definition.getWikipediaUrl()) && TextUtils.isEmpty(definition.getMedlineplusUrl()) &&
                    TextUtils.isEmpty(definition.getYoutubeUrl())) {
                moreInfoView.setVisibility(View.GONE);
            } else {
                moreInfoView.setText(R.string.more_info);
            }

            TextView wikipediaView = (TextView) findViewById(R.id.wikipediaUrl);
            if (TextUtils.isEmpty(definition.getWikipediaUrl())) {
                wikipediaView.setVisibility(View.GONE);
            } else {
                // The stored URL is wrapped in an anchor, and LinkMovementMethod makes it
                // tappable.
                wikipediaView.setText(Html.fromHtml("<a href=\"" + definition.getWikipediaUrl() + "\">Wikipedia</a>"));
                wikipediaView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            TextView medlineplusView = (TextView) findViewById(R.id.medlineplusUrl);
            if (TextUtils.isEmpty(definition.getMedlineplusUrl())) {
                medlineplusView.setVisibility(View.GONE);
            } else {
                medlineplusView.setText(Html.fromHtml("<a href=\"" + definition.getMedlineplusUrl() + "\">Medline Plus</a>"));
                medlineplusView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            TextView youtubeView = (TextView) findViewById(R.id.youtubeUrl);
            if (TextUtils.isEmpty(definition.getYoutubeUrl())) {
                youtubeView.setVisibility(View.GONE);
            } else {
                youtubeView.setText(Html.fromHtml("<a href=\"" + definition.getYoutubeUrl() + "\">YouTube</a>"));
                youtubeView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            TextView relatedDefinitions = (TextView) findViewById(R.id.relatedDefinitions);
            TextView seeAlso = (TextView) findViewById(R.id.seeAlso);
            // Related definitions are keyed by id. Each becomes a link to the app's definitions
            // URI ending in that id, which is the last path segment that onCreate parses. Links
            // are separated by <br/>, so keys 4 and 7 give two lines.
            if (definition.getRelatedDefinitions().size() > 0) {
                seeAlso.setText(R.string.see_also);
                StringBuilder relatedDefinitionsHtml = new StringBuilder();
                for (int i = 0; i < definition.getRelatedDefinitions().size(); i++) {
                    if (i > 0) {
                        relatedDefinitionsHtml.append("<br/>");
                    }
                    int key = definition.getRelatedDefinitions().keyAt(i);
                    relatedDefinitionsHtml.append("<a href=\"es.selnenix.healthencyclopedia://definitions/").append(key).append("\">")
                            .append(definition.getRelatedDefinitions().get(key)).append("</a>");
                }
                relatedDefinitions.setText(Html.fromHtml(relatedDefinitionsHtml.toString()));
                relatedDefinitions.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                relatedDefinitions.setVisibility(View.GONE);
                seeAlso.setVisibility(View.GONE);
            }

            TextView lastUpdated = (TextView) findViewById(R.id.lastUpdated);
            // Only the first ten characters, in yyyy-MM-dd form, are parsed with a fixed US
            // locale. The date is then shown in the device's own date format.
            java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(getApplicationContext());
            SimpleDateFormat javaFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = javaFormat.parse(definition.getLastUpdated().substring(0, 10));
            lastUpdated.setText(getResources().getString(R.string.last_update) + " " + format.format(date));

            // The game entries are made visible only for a count above zero. Only the game count
            // is shown as a number; the question entries show no count.
            if (definition.getNumberOfGames() > 0) {
                findViewById(R.id.gameLabel).setVisibility(View.VISIBLE);
                findViewById(R.id.gameImage).setVisibility(View.VISIBLE);
                TextView gameCount = (TextView) findViewById(R.id.gameCount);
                gameCount.setText(String.valueOf(definition.getNumberOfGames()));
                gameCount.setVisibility(View.VISIBLE);
            }
            if (definition.getNumberOfQuestions() > 0) {
                findViewById(R.id.questionsLabel).setVisibility(View.VISIBLE);
                findViewById(R.id.questionsImage).setVisibility(View.VISIBLE);
            }

            // Returning true marks the message as handled. A parse, JSON or date failure prints
            // the trace and returns false, and views already filled stay as they are.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_definition);
        analytics = FirebaseAnalytics.getInstance(this);
        GlobalClass.logContentSelected(analytics, "Total", "Definitions");
        requestLocation();
        // The id comes from the last path segment of a data URI, as in the related-definition
        // links. Otherwise it comes from the extras, or from the GlobalClass bundle when there are
        // no extras. A bundle without "id" gives 0.
        if (getIntent().getData() != null) {
            definitionId = Integer.parseInt(getIntent().getData().getLastPathSegment());
        } else {
            Bundle bundle;
            if (getIntent().getExtras() == null) {
                bundle = GlobalClass.getBundle();
            } else {
                bundle = getIntent().getExtras();
            }
            definitionId = bundle.getInt("id");
        }
        // Handler(this) binds to the looper of the thread running onCreate, so the result reaches
        // handleMessage on that thread.
        new DefinitionLoadTask(new Handler(this), this, definitionId).execute();

        final ImageView gameImage = (ImageView) findViewById(R.id.gameImage);
        // Both listeners pass the id captured at creation under the DEFINITION_ID key.
        gameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), RelatedGameActivity.class);
                intent.putExtra("DEFINITION_ID", definitionId);
                startActivity(intent);
            }
        });

        final ImageView questionsImage = (ImageView) findViewById(R.id.questionsImage);
        questionsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), RelatedQuestionActivity.class);
                intent.putExtra("DEFINITION_ID", definitionId);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.definition, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Most items log an analytics event first, and each handled item returns true to consume
        // the selection. Unknown items go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_font_size:
                GlobalClass.logContentSelected(analytics, "Action", "Change font size");
                ThemeUtils.showFontSizeDialog(this);
                return true;
            case R.id.action_my_account:
                intent = new Intent(this, AccountDashboardActivity.class);
                startActivity(intent);
                return true;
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
            case R.id.action_questions:
                GlobalClass.logContentSelected(analytics, "Action", "Questions and Answers");
                intent = new Intent(this, QuestionActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_search:
                GlobalClass.logContentSelected(analytics, "Action", "Search in dictionary");
                intent = new Intent(this, DictionaryActivity.class);
                // The flag makes DictionaryActivity expand its search box on arrival; navigateUpTo
                // goes up to that screen instead of stacking a new copy.
                intent.putExtra("SHOW_EXTENDED_SEARCH", true);
                NavUtils.navigateUpTo(this, intent);
                return true;
            case R.id.action_about:
                GlobalClass.logContentSelected(analytics, "Action", "About");
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_share_whatsApp:
                GlobalClass.logContentSelected(analytics, "Action", "Share definition on WhatsApp");
                shareWhatsApp();
                return true;
            case R.id.action_share_twitter:
                GlobalClass.logContentSelected(analytics, "Action", "Share on Twitter");
                AppShareHelper.shareOnTwitter(this);
                return true;
            case R.id.action_share_facebook:
                GlobalClass.logContentSelected(analytics, "Action", "Share definition on Facebook");
                shareOnFacebook();
                return true;
            case R.id.action_store_bookmark_definition:
                GlobalClass.logContentSelected(analytics, "Action", "Store bookmark definition");
                // Nothing is stored before a definition has been loaded.
                if (definition != null) storeBookmark();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Handles request code 1 from requestLocation. Both permissions must be granted; any other
        // result, including an empty one from an interrupted request, calls finish and closes the
        // screen.
        switch (requestCode) {
            case 1: {
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Check permissions and request location if available
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                            .ACCESS_FINE_LOCATION)
                            != PackageManager
                            .PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                                .ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    } else {
                        // Runs the same last-location lookup as requestLocation, using the
                        // locationClient that method created.
                        locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    AdUtils.showRandomAd(DefinitionActivity.this, latitude, longitude, 1);
                                }
                            }
                        });
                    }
                } else {
                    finish();
                }
                break;
            }
        }
    }

}
