/*
 * Shows a randomly chosen question and its answer for the topic given in the TOPIC_ID extra.
 * onCreate filters the shared question list to that topic, picks one entry at random, and starts a
 * QuestionLoadTask with a Handler whose callback is this activity. handleMessage then parses the
 * answer text carried in the message and fills the title and answer views. The new-question button
 * relaunches this activity with the same topic. The menu offers font size, bookmarking of the
 * shown question, sharing and navigation.
 */
package es.selnenix.healthencyclopedia.activities;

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
import es.selnenix.healthencyclopedia.models.Question;
import es.selnenix.healthencyclopedia.parser.QuestionAnswerParser;
import es.selnenix.healthencyclopedia.tasks.QuestionLoadTask;
import es.selnenix.healthencyclopedia.util.AppShareHelper;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ShareUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

/**
 * Implements Handler.Callback so that the Handler given to QuestionLoadTask delivers the task's
 * result to handleMessage.
 */
public class RandomAnswerActivity extends AppCompatActivity implements Handler.Callback {

    private FirebaseAnalytics analytics;
    /**
     * Question on screen. handleMessage replaces it with the parsed version, and the bookmark menu
     * item passes it to ShareUtils.saveBookmark.
     */
    private Question randomQuestion;
    /**
     * Questions of the chosen topic, filled once in onCreate before a pick is made.
     */
    private ArrayList<Question> topicQuestions;

    /**
     * nextInt(size) gives an index from 0 to size-1. An empty list makes nextInt throw
     * IllegalArgumentException, so the topic needs at least one question.
     */
    private Question pickRandom(List<Question> questions) {
        Random generator = new Random();
        int index = generator.nextInt(questions.size());
        return questions.get(index);
    }

    /**
     * Keeps the questions whose getTopicId() equals the given id, in their original order. The
     * comparison uses equals, so it is by value.
     */
    private ArrayList<Question> filterByTopic(ArrayList<Question> questions, Integer topic) {
        final ArrayList<Question> found = new ArrayList<>();
        for(Question question : questions) {
            if(question.getTopicId().equals(topic)) {
                found.add(question);
            }
        }
        return found;
    }

    private void loadTopicQuestions() {
        // get the user choice for the topic
        final int topicId = getIntent().getIntExtra("TOPIC_ID", 0);
        topicQuestions = filterByTopic(GlobalClass.getQuestionList(), topicId);
    }

    /**
     * The question is picked first because the task is built with its id. Its title and answer
     * reach the views only when the task's message arrives in handleMessage.
     */
    private void loadRandomAnswer() {
        randomQuestion = pickRandom(topicQuestions);
        // new Handler(this) is created on the thread running onCreate, the main thread, so
        // handleMessage runs there and may update views.
        QuestionLoadTask task = new QuestionLoadTask(new Handler(this), this, randomQuestion.getId());
        task.execute();
    }

    /**
     * Starts a new instance with the same TOPIC_ID, whose onCreate draws again; it may pick the
     * same question. This instance is not finished here.
     */
    private void restartForTopic() {
        final int topicId = getIntent().getIntExtra("TOPIC_ID", 0);
        Intent intent = new Intent(this, RandomAnswerActivity.class);
        intent.putExtra("TOPIC_ID", topicId);
        startActivity(intent);
    }

    /**
     * Reads the task's result from the "question" string in the message bundle and turns it into
     * bytes with the default charset. QuestionAnswerParser builds the updated question from those
     * bytes and the current randomQuestion. Returns true once the views are filled. On a JSON or
     * read failure it prints the stack trace and returns false, which leaves randomQuestion and
     * the views unchanged and lets Handler fall back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        final String answer = msg.getData().getString("question");
        try {
            randomQuestion = QuestionAnswerParser.parseAnswer(new ByteArrayInputStream(answer.getBytes()), randomQuestion);
            showQuestionAndAnswer();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showQuestionAndAnswer() {
        TextView txtTitle = (TextView)findViewById(R.id.title);
        txtTitle.setText(randomQuestion.getTitle());
        TextView txtAnswer = (TextView)findViewById(R.id.answer);
        txtAnswer.setText(randomQuestion.getAnswer());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        // Reuses the activity_answer layout and turns on its randomActions bar below.
        setContentView(R.layout.activity_answer);
        analytics = FirebaseAnalytics.getInstance(this);
        // Logged on every launch, so each new-question restart is counted again.
        GlobalClass.logContentSelected(analytics, "Total", "Questions");
        // Order matters: loadRandomAnswer picks from topicQuestions, which loadTopicQuestions must
        // fill first.
        loadTopicQuestions();
        loadRandomAnswer();
        // show the random question actions
        RelativeLayout layoutBar = (RelativeLayout)findViewById(R.id.randomActions);
        layoutBar.setVisibility(View.VISIBLE);
        Button randomButton = (Button)findViewById(R.id.newQuestionButton);
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-question press is logged here before restartForTopic, so one press
                // produces both this event and the "Questions" event from the new instance.
                GlobalClass.logContentSelected(analytics, "Total", "New Random Question");
                restartForTopic();
            }
        });
        // leave room at the bottom of the scroll view
        ScrollView scroll = (ScrollView)findViewById(R.id.scrollView);
        AppUtils.setScrollMargins(this, scroll, 0, 0, 0, 60);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.answer, menu);
        return true;
    }
    /**
     * Uses the answer menu, which adds font size and storing a bookmark. Facebook and WhatsApp
     * sharing go through ShareUtils, while Twitter goes through AppShareHelper.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_my_account:
                Intent intentAccount = new Intent(this, AccountDashboardActivity.class);
                startActivity(intentAccount);
                return true;

            case R.id.action_font_size:
                GlobalClass.logContentSelected(this.analytics, "Action", "Change font size");
                ThemeUtils.showFontSizeDialog(this);
                return true;

            case R.id.action_store_bookmark_question:
                GlobalClass.logContentSelected(this.analytics, "Action", "Store bookmark definition");
                // Saves whatever randomQuestion holds at that moment; before the task's message
                // arrives, that is the entry picked from the list, not the one handleMessage
                // parsed.
                ShareUtils.saveBookmark(this, this.randomQuestion);
                return true;

            case R.id.action_bookmark_questions:
                GlobalClass.logContentSelected(this.analytics, "Action", "Show bookmark questions");
                Intent intentBookmarkQuestions = new Intent(this, BookmarkQuestionsActivity.class);
                startActivity(intentBookmarkQuestions);
                return true;

            case R.id.action_questions:
                GlobalClass.logContentSelected(this.analytics, "Action", "Questions and Answers");
                Intent intentQA = new Intent(this, QuestionActivity.class);
                startActivity(intentQA);
                return true;

            case R.id.action_search:
                GlobalClass.logContentSelected(this.analytics, "Action", "Search in dictionary");
                Intent intentHome = new Intent(this, DictionaryActivity.class);
                intentHome.putExtra("SHOW_EXTENDED_SEARCH", true);
                NavUtils.navigateUpTo(this, intentHome);
                return true;

            case R.id.action_share_facebook:
                GlobalClass.logContentSelected(this.analytics, "Action", "Share App on Facebook");
                ShareUtils.shareOnFacebook(this);
                return true;

            case R.id.action_share_twitter:
                GlobalClass.logContentSelected(this.analytics, "Action",  "Share on Twitter");
                AppShareHelper.shareOnTwitter(this);
                return true;

            case R.id.action_share_whatsApp:
                GlobalClass.logContentSelected(this.analytics, "Action", "Share App on whatsApp");
                ShareUtils.shareToWhatsApp(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
