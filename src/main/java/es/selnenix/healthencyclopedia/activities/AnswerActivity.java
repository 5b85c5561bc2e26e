/*
 * Shows one question and its answer, and lets the user step through the shared question list.
 * onCreate reads the question id and the bookmark flag from the intent. In regular mode it also
 * sets up swipe and button navigation. It then starts a QuestionLoadTask, whose result comes back
 * through handleMessage. handleMessage looks the question up in the global list chosen by the
 * flag, records its index, fills in the answer from the loaded text and draws it. Moving to a
 * neighbour opens a new AnswerActivity by id, so question and index are fixed for this screen once
 * loaded.
 */
package es.selnenix.healthencyclopedia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.listeners.SwipeTouchListener;
import es.selnenix.healthencyclopedia.parser.QuestionAnswerParser;
import es.selnenix.healthencyclopedia.models.Question;
import es.selnenix.healthencyclopedia.tasks.QuestionLoadTask;
import es.selnenix.healthencyclopedia.util.AppShareHelper;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ShareUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;

public class AnswerActivity extends AppCompatActivity implements Handler.Callback {

    /**
     * Null until handleMessage has loaded the question; the bookmark menu action checks for this.
     */
    private Question question;
    private Button previousButton;
    private Button nextButton;
    /**
     * Position of the question in the list it was found in, or -1 from indexOf if it is not there.
     * Navigation compares this value against GlobalClass.getQuestions().
     */
    private int index;
    private int questionId;
    /**
     * True when the screen is opened from the bookmark list. In that mode no navigation is wired
     * up and both button fields stay unassigned.
     */
    private boolean isBookmark;
    private FirebaseAnalytics analytics;

    /**
     * Called only in regular mode. It shows the button bar and sends its clicks to the same
     * methods the swipe gestures use.
     */
    private void setupNavigationButtons() {

        RelativeLayout buttonActions = findViewById(R.id.regularActions);
        buttonActions.setVisibility(View.VISIBLE);

        // Get the buttons in this layout
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);

        // Listen to Button clicks
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                showPreviousQuestion();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                showNextQuestion();
            }
        });
    }

    private void showQuestion() {

        TextView titleView = findViewById(R.id.title);
        titleView.setText(question.getTitle());

        ((TextView) findViewById(R.id.answer)).setText(question.getAnswer());

        // Bookmark mode never calls setupNavigationButtons, so both button fields are still null
        // here and must not be touched.
        if (!isBookmark) {
            updatePreviousButton();
            updateNextButton();
        }

    }

    /**
     * The bookmark flag picks which global list is searched. The question and its index are stored
     * in fields as well as returned.
     */
    private Question loadQuestion() {
        List<Question> questions;
        if (isBookmark) {
            questions = GlobalClass.getQuestionList();
        } else {
            questions = GlobalClass.getQuestions();
        }
        question = Question.findById(questions, questionId);
        index = questions.indexOf(question);
        return question;
    }

    private void updatePreviousButton() {

        // Hides the back button on the first question, index 0.
        if (index == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Navigation starts a new AnswerActivity instead of redrawing this one, so this screen keeps
     * its own index and question for when the user comes back to it. Only the id is passed, so
     * the new instance looks the question up and loads its answer again. No bookmark extra is
     * sent, so it always opens in regular mode.
     */
    private void reopenQuestion(Question next) {
        Intent intent = new Intent(this, AnswerActivity.class);
        intent.putExtra("QUESTION_CURRENT", next.getId());
        startActivity(intent);
    }

    private void showPreviousQuestion() {
        // The guard keeps index 0 from asking for position -1.
        if (index > 0) {
            reopenQuestion(GlobalClass.getQuestions().get(index - 1));
        }
    }

    private void updateNextButton() {

        List<Question> questions = GlobalClass.getQuestions();
        // With 5 questions the last index is 4, and 4 + 1 == 5 hides the button; any lower index
        // shows it.
        if (index + 1 == questions.size()) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

    }

    private void showNextQuestion() {

        List<Question> questions = GlobalClass.getQuestions();
        // Same bound as updateNextButton: with 5 questions, index 3 opens position 4, and index 4
        // does nothing.
        if (index + 1 < questions.size()) {
            reopenQuestion(questions.get(index + 1));
        }

    }

    /**
     * Runs on the main thread, because the Handler was created in onCreate on that thread's
     * looper, so it can update views directly. Returns true once the question is drawn. Returns
     * false when reading or parsing the answer throws, and the screen is left unchanged.
     */
    @Override
    public boolean handleMessage (Message message) {

        Bundle bundle = message.getData();
        String answerStr = bundle.getString("question");


        // The parser reads from a stream, so the text is wrapped as bytes in the platform default
        // charset.
        InputStream answerStream = new ByteArrayInputStream(answerStr.getBytes());

        try {

            // The lookup must come before parsing, because parseAnswer fills in the Question it is
            // given.
            question = loadQuestion();
            question = QuestionAnswerParser.parseAnswer(answerStream, question);
            showQuestion();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated views pick it up.
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_answer);
        analytics = FirebaseAnalytics.getInstance(this);
        GlobalClass.logContentSelected(analytics,"Total","Questions");
        Intent questIntent = getIntent();
        // A missing extra falls back to id 0.
        questionId = questIntent.getIntExtra("QUESTION_CURRENT", 0);
        isBookmark = questIntent.getBooleanExtra("BOOKMARK_QUESTION", false);

        ScrollView sv = findViewById(R.id.scrollView);

        if (isBookmark) {
            AppUtils.setScrollMargins(this, sv, 0, 0, 0, 0);
        } else {
            // With a single question there is nowhere to move, so the bottom margin is 0;
            // otherwise it is 60.
            int margin = GlobalClass.getQuestions().size() == 1 ? 0 : 60;
            AppUtils.setScrollMargins(this, sv, 0, 0, 0, margin);
            // The swipe listener sits on the scroll view and goes through the same bounds checks
            // as the buttons.
            sv.setOnTouchListener(new SwipeTouchListener(AnswerActivity.this) {
                @Override
                public void onSwipeNext() {
                    showNextQuestion();
                }

                @Override
                public void onSwipePrevious() {
                    showPreviousQuestion();
                }
            });
            setupNavigationButtons();
        }

        // The answer arrives later in handleMessage through this Handler; until then question
        // stays null.
        new QuestionLoadTask(new Handler(this), this, questionId).execute();

    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.answer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_store_bookmark_question :

                GlobalClass.logContentSelected(analytics,"Action","Store bookmark definition");

                // Nothing is stored before a question has been loaded.
                if (question != null) ShareUtils.saveBookmark(this, question);
                return true;

            case R.id.action_font_size :

                GlobalClass.logContentSelected(analytics,"Action","Change font size");

                ThemeUtils.showFontSizeDialog(this);
                return true;

            case R.id.action_share_facebook :

                GlobalClass.logContentSelected(analytics,"Action","Share question on Facebook");

                ShareUtils.shareOnFacebook(this);
                return true;

            case R.id.action_share_twitter :

                GlobalClass.logContentSelected(analytics,"Action","Share on Twitter");

                AppShareHelper.shareOnTwitter(this);
                return true;

            case R.id.action_share_whatsApp :

                GlobalClass.logContentSelected(analytics,"Action","Share question on WhatsApp");

                ShareUtils.shareToWhatsApp(this);
                return true;

            case R.id.action_my_account :

                // Unlike the neighbouring cases, this one logs no analytics event.
                Intent accountIntent = new Intent(this, AccountDashboardActivity.class);
                startActivity(accountIntent);
                return true;

            case R.id.action_questions :

                GlobalClass.logContentSelected(analytics, "Action", "Questions and Answers");

                Intent questionsIntent = new Intent(this, QuestionActivity.class);
                startActivity(questionsIntent);
                return true;

            case R.id.action_bookmark_questions:

                GlobalClass.logContentSelected(analytics, "Action", "Show bookmark questions");

                Intent bookmarksIntent = new Intent(this, BookmarkQuestionsActivity.class);
                startActivity(bookmarksIntent);
                return true;

            case R.id.action_search:
                GlobalClass.logContentSelected(analytics, "Action", "Search in dictionary");
                Intent intent = new Intent(AnswerActivity.this, DictionaryActivity.class);

                intent.putExtra("SHOW_EXTENDED_SEARCH", true);
                // navigateUpTo finishes this screen and returns to DictionaryActivity, carrying
                // the SHOW_EXTENDED_SEARCH flag.
                NavUtils.navigateUpTo(this,intent);
                return true;

            default :
                return super.onOptionsItemSelected(item);
        }

    }

}
