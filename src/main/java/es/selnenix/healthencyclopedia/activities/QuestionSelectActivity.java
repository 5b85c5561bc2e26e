/*
 * Takes the query typed on QuestionActivity, scores every question in the shared list against it
 * by its tags, and shows the best matches one title at a time. The query is first normalised into
 * space-padded upper-case letters and digits. An exact tag-substring pass runs first; only if it
 * finds nothing does a fuzzy pass by similarity percentage run, and if that also finds nothing the
 * no-answer screen takes over. Matches are sorted, trimmed and stored through
 * GlobalClass.setQuestions, which showCurrentQuestion and showNextQuestion read using currentIndex
 * as a cursor.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Question;
import es.selnenix.healthencyclopedia.util.AppShareHelper;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class QuestionSelectActivity extends AppCompatActivity {

    /**
     * Index into the list stored by GlobalClass.setQuestions of the question on screen. It starts
     * at 0 and moves only forward, in showNextQuestion.
     */
    private int currentIndex = 0;
    private FirebaseAnalytics analytics;
    /**
     * Question whose title is shown. Its id goes to AnswerActivity when the user confirms it. Set
     * by showCurrentQuestion and showNextQuestion.
     */
    private Question currentQuestion;

    /**
     * Gives each question one point for every tag that occurs as a substring of the padded query.
     * Every nonzero score then gets a random fraction in [0,1) added, so questions with equal
     * counts sort in random order while the integer part still equals the tag count. Example: tags
     * "FEVER" and "HEAD" against " FEVER CHILD " give 1 plus, say, 0.42, so 1.42. Scores are
     * written onto the shared Question objects themselves.
     */
    private ArrayList<Question> findMatchingQuestions(String query) {
        final ArrayList<Question> questions = GlobalClass.getQuestionList();
        final ArrayList<Question> found = new ArrayList<>();
        for(Question question : questions) {
            // The score is reset first because it lives on the shared object and would otherwise
            // keep the value from an earlier search.
            question.setScore(0.0F);
            for(String tag : question.getTags()) {
                if(query.contains(tag)) {
                    question.setScore(question.getScore() + 1.0F);
                }
            }
            if(question.getScore() > 0) {
                Random generator = new Random();
                final float factor = generator.nextFloat();
                question.setScore(question.getScore() + factor);
                found.add(question);
            }
        }
        return found;
    }

    /**
     * Scores the same way as findMatchingQuestions, but a tag counts when
     * AppUtils.similarityPercent between the whole query and that tag is above 70. It runs only
     * after the substring pass has matched nothing.
     */
    private ArrayList<Question> findFuzzyQuestions(String query) {
        final ArrayList<Question> questions = GlobalClass.getQuestionList();
        final ArrayList<Question> found = new ArrayList<>();
        // The test is strictly greater, so a tag at exactly 70 percent does not count.
        final Double threshold = 70.0;
        for(Question question : questions) {
            question.setScore(0.0F);
            for(String tag : question.getTags()) {
                final Double percentage = AppUtils.similarityPercent(query, tag);
                if(percentage > threshold) {
                    question.setScore(question.getScore() + 1.0F);
                }
            }
            if(question.getScore() > 0) {
                Random generator = new Random();
                final float factor = generator.nextFloat();
                question.setScore(question.getScore() + factor);
                found.add(question);
            }
        }
        return found;
    }

    private void showQuestionTitle() {
         TextView txtTitle = (TextView)findViewById(R.id.title);
         txtTitle.setText(currentQuestion.getTitle());
    }

    /**
     * Needs a non-empty list because of get(0); both callers pass only lists with at least one
     * entry. If the first sorted entry scores at least 2, the list is narrowed with
     * Question.filterByScore at 2.0. The list is then cut to at most 20 entries: 35 candidates
     * leave 20, and 7 leave 7. The result becomes the shared list that showCurrentQuestion reads
     * at index 0.
     */
    private void selectBestQuestions(ArrayList<Question> questions) {
        List<Question> sortedList = Question.sortByScore(questions);
        Float maxScore = sortedList.get(0).getScore();
        // The random fraction is below 1, so a score of 2 or more means at least two tags matched.
        // For example, 2 tags plus 0.1 gives 2.1, while 1 tag plus 0.99 gives only 1.99.
        if(maxScore >= 2) {
            sortedList = Question.filterByScore(sortedList, 2.0F);
        }
        sortedList = sortedList.subList(0, sortedList.size() < 20 ? sortedList.size() : 20);
        GlobalClass.setQuestions(sortedList);
        showCurrentQuestion();
    }

    private void searchForQuery() {
        // The QUERY_QUESTION extra must be set, as QuestionActivity does, or toUpperCase is called
        // on null.
        String query = getIntent().getStringExtra("QUERY_QUESTION").toUpperCase();
        // Accents are stripped after upper-casing, and each run of characters outside A-Z and 0-9
        // becomes one space. Together with the padding on both ends, "Qué es fiebre" becomes " QUE
        // ES FIEBRE ".
        query = " " + StringUtils.stripAccents(query).replaceAll("[^A-Z0-9]+", " ");
        query += " ";
        ArrayList<Question> questions = findMatchingQuestions(query);
        if(questions.size() == 0) {
            questions = findFuzzyQuestions(query);
            if(questions.size() == 0) {
                Intent intent = new Intent(this, NoAnswerActivity.class);
                startActivity(intent);
                // With no question to show, this screen is not left open behind the no-answer one.
                finish();
            } else {
                selectBestQuestions(questions);
            }
        } else {
            selectBestQuestions(questions);
        }
    }

    /**
     * Reads the shared list at currentIndex, which is 0 on first display.
     */
    private void showCurrentQuestion() {
        final List<Question> questions = GlobalClass.getQuestions();
        currentQuestion = questions.get(currentIndex);
        showQuestionTitle();
    }

    /**
     * Advances only while another entry remains. At the last entry the index stays put and a long
     * toast with no_questions_for_topic appears instead. Example: with 3 matches, presses move the
     * index from 0 to 1 and then to 2, and the third press shows the toast.
     */
    private void showNextQuestion() {
        final List<Question> questions = GlobalClass.getQuestions();
        if(currentIndex + 1 < questions.size()) {
            currentIndex++;
            currentQuestion = questions.get(currentIndex);
            showQuestionTitle();
        } else {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.no_questions_for_topic), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_question_select);
        analytics = FirebaseAnalytics.getInstance(this);
        // The search runs before the buttons are wired, so currentQuestion is already set when
        // either can be pressed, unless nothing matched and the activity is finishing.
        searchForQuery();
        Button btnQuestion = (Button)findViewById(R.id.myQuestionButton);
        btnQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AnswerActivity.class);
                // Only the question's id is passed, under QUESTION_CURRENT.
                intent.putExtra("QUESTION_CURRENT", currentQuestion.getId());
                startActivity(intent);
            }
        });
        Button noQuestion = (Button)findViewById(R.id.notMyQuestionButton);
        noQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextQuestion();
            }
        });
    }

    /**
     * Uses the same menu resource and the same item handling as QuestionActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.question, menu);
        return true;
    }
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
                GlobalClass.logContentSelected(this.analytics, "Total", "Random Question");
                Intent intentTopics = new Intent(this, TopicSelectActivity.class);
                startActivity(intentTopics);
                return true;

            case R.id.action_questions:
                GlobalClass.logContentSelected(this.analytics, "Action", "Questions and Answers");
                // Opens the question entry screen again so a new query can be typed.
                Intent intentQA = new Intent(this, QuestionActivity.class);
                startActivity(intentQA);
                return true;

            case R.id.action_my_account:
                Intent intentAccount = new Intent(this, AccountDashboardActivity.class);
                startActivity(intentAccount);
                return true;

            case R.id.action_search:
                GlobalClass.logContentSelected(this.analytics, "Action", "Search in dictionary");
                Intent intentHome = new Intent(this, DictionaryActivity.class);
                intentHome.putExtra("SHOW_EXTENDED_SEARCH", true);
                NavUtils.navigateUpTo(this, intentHome);
                return true;

            case R.id.action_share_facebook:
                GlobalClass.logContentSelected(this.analytics, "Action", "Share App on Facebook");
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
