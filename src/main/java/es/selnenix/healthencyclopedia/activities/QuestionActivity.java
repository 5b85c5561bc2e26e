/*
 * Lets the user type a free-text health question and hands it to the question search screen. On
 * creation it calls GlobalClass.clearQuestions and, when the shared question list is empty, fills
 * that list by parsing the bundled raw questions resource so later screens can search it. The text
 * field is capped at 90 characters with a live remaining-characters label. A newline typed at the
 * end sends the trimmed text as the QUERY_QUESTION extra to QuestionSelectActivity. Menu picks are
 * mostly logged to analytics before another screen opens or the app is shared.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.parser.QuestionListParser;
import es.selnenix.healthencyclopedia.util.AppShareHelper;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class QuestionActivity extends AppCompatActivity {

    /**
     * Set in onCreate and passed to GlobalClass.logContentSelected by the newline handler and by
     * most menu picks.
     */
    private FirebaseAnalytics analytics;

    /**
     * Reads the whole raw resource into a byte array through AppUtils.readBytes, parses it from an
     * in-memory stream with QuestionListParser, and stores the result as the shared question list.
     * If the read or the parse fails, it only prints the stack trace and setQuestionList is never
     * reached, so the shared list keeps whatever it held before.
     */
    private void loadQuestions() {
        GlobalClass.clearQuestions();
        // load the bundled questions from the raw resource if none are loaded
        if (GlobalClass.getQuestionList().size() == 0) {
            InputStream input = getResources().openRawResource(R.raw.questions);
            try {
                byte[] data = AppUtils.readBytes(input);
                GlobalClass.setQuestionList(QuestionListParser.parseQuestions(new ByteArrayInputStream(data)));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views take their attributes from
        // it.
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_question);
        analytics = FirebaseAnalytics.getInstance(this);
        // Fills the shared list before the user can submit anything, because
        // QuestionSelectActivity searches that list.
        loadQuestions();
        // underline link
        TextView tv = (TextView) findViewById(R.id.tipsLink);
        // OR-ing the flag adds underlining while keeping the paint flags the TextView already had.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // redirect to tips activity
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), TipsActivity.class);
                startActivity(intent);
            }
        });
        // 90 is used both as the filter's maximum length and as the label's starting value, so the
        // label reads 90 before any typing.
        final int limitCount = 90;
        final EditText editQuestion = (EditText) findViewById(R.id.editQuestion);
        // setFilters replaces any filters the layout gave the field with just this one, and typed
        // or pasted text past 90 characters is cut off.
        editQuestion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(limitCount)});
        final TextView totalChars = (TextView)findViewById(R.id.totalChars);
        totalChars.setText(String.valueOf(limitCount));
        editQuestion.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Example: with 25 characters in the field the label shows 65, and because of the
                // length filter it never goes below 0.
                int remain = limitCount - s.length();
                totalChars.setText(String.valueOf(remain));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Submit is detected from the text itself: when the last character is a newline, the
            // text is trimmed and, if anything remains, logged as a Search and sent to
            // QuestionSelectActivity.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    // Takes only the final character; the length check above keeps s.length()-1 at
                    // 0 or more.
                    String subs = s.subSequence(s.length()-1, s.length()).toString();
                    if(subs.equalsIgnoreCase("\n")) {
                        // StringUtils.trim strips leading and trailing control characters and
                        // spaces, including the newline, so "fever\n" becomes "fever".
                        String question = StringUtils.trim(s.toString());
                        // A lone newline, or text made only of spaces, trims to empty and starts
                        // nothing.
                        if(question.length() > 0) {
                            GlobalClass.logContentSelected(analytics, "Search", question);
                            Intent intent = new Intent(QuestionActivity.this, QuestionSelectActivity.class);
                            intent.putExtra("QUERY_QUESTION", question);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.question, menu);
        return true;
    }
    /**
     * Each case returns true to mark the item handled, and ids not listed fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_about:
                GlobalClass.logContentSelected(this.analytics, "Action", "About");
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                return true;

            case R.id.action_bookmark_questions:
                GlobalClass.logContentSelected(this.analytics, "Action", "Show bookmark questions");
                Intent intentBookmarkQuestions = new Intent(this, BookmarkQuestionsActivity.class);
                startActivity(intentBookmarkQuestions);
                return true;

            case R.id.action_random_question:
                // This item is logged under "Total" rather than "Action", and it opens
                // TopicSelectActivity instead of showing a question directly.
                GlobalClass.logContentSelected(this.analytics, "Total", "Random Question");
                Intent intentTopics = new Intent(this, TopicSelectActivity.class);
                startActivity(intentTopics);
                return true;

            case R.id.action_questions:
                GlobalClass.logContentSelected(this.analytics, "Action", "Questions and Answers");
                // Starts this same activity class again.
                Intent intentQA = new Intent(this, QuestionActivity.class);
                startActivity(intentQA);
                return true;

            // This item opens the account dashboard without logging to analytics.
            case R.id.action_my_account:
                Intent intentAccount = new Intent(this, AccountDashboardActivity.class);
                startActivity(intentAccount);
                return true;

            case R.id.action_search:
                GlobalClass.logContentSelected(this.analytics, "Action", "Search in dictionary");
                Intent intentHome = new Intent(this, DictionaryActivity.class);
                intentHome.putExtra("SHOW_EXTENDED_SEARCH", true);
                // NavUtils.navigateUpTo returns up to DictionaryActivity instead of stacking a new
                // one on top, and it carries SHOW_EXTENDED_SEARCH set to true.
                NavUtils.navigateUpTo(this, intentHome);
                return true;

            case R.id.action_share_facebook:
                GlobalClass.logContentSelected(this.analytics, "Action", "Share App on Facebook");
                // Each of the three share items hands the sharing to AppShareHelper with this
                // activity as context.
                AppShareHelper.shareAppOnFacebook(this);
                return true;

            case R.id.action_share_twitter:
                GlobalClass.logContentSelected(this.analytics, "Action",  "Share on Twitter");
                AppShareHelper.shareOnTwitter(this);
                return true;

            case R.id.action_share_whatsApp:
                GlobalClass.logContentSelected(this.analytics, "Action", "Share App on WhatsApp");
                AppShareHelper.shareAppOnWhatsApp(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
