/*
 * Drives the question flow on real screens. It covers typing a question, choosing among the
 * matches, reading answers with previous, next and swipe navigation, bookmarking questions and
 * swiping them away, the screen shown when nothing matches, the tips page, and a random question
 * for a chosen topic. The helpers ask, open and text are package-visible statics. ask types into
 * QuestionActivity and builds whatever screen it starts, and open waits until the answer has
 * loaded. Swipes are sent as raw touch events with fixed timings.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.activities.AnswerActivity;
import es.selnenix.healthencyclopedia.activities.BookmarkQuestionsActivity;
import es.selnenix.healthencyclopedia.activities.NoAnswerActivity;
import es.selnenix.healthencyclopedia.activities.QuestionActivity;
import es.selnenix.healthencyclopedia.activities.QuestionSelectActivity;
import es.selnenix.healthencyclopedia.activities.RandomAnswerActivity;
import es.selnenix.healthencyclopedia.activities.TipsActivity;
import es.selnenix.healthencyclopedia.activities.TopicSelectActivity;
import es.selnenix.healthencyclopedia.util.GlobalClass;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class QuestionsTest extends AppTestCase {
    /**
     * Titles of the two questions about diabetes. The select screen may offer them in either
     * order, so the tests compare them as a set.
     */
    private static final String Q101 = "¿Qué es la diabetes?", Q102 = "¿Qué debe comer una persona con diabetes?";

    /** The bundled list must come from QuestionActivity, not from an earlier test. */
    @Before
    public void forgetBundledQuestions() {
        GlobalClass.setQuestionList(new ArrayList<>());
    }

    @Test
    public void typedQuestionIsFoundAnsweredAndBrowsed() throws Exception {
        QuestionSelectActivity select = ask(Q101);
        // The order of the two matches is not fixed, so both titles are collected before
        // comparing. A third press finds nothing left and shows a toast.
        String first = text(select, R.id.title);
        select.findViewById(R.id.notMyQuestionButton).performClick();
        String second = text(select, R.id.title);
        assertEquals(Set.of(Q101, Q102), Set.of(first, second));
        select.findViewById(R.id.notMyQuestionButton).performClick();
        assertEquals(select.getString(R.string.no_questions_for_topic), ShadowToast.getTextOfLatestToast());

        // myQuestionButton opens the answer to the title on screen. That is the second match and
        // the last in the list, so its answer screen hides the next button.
        select.findViewById(R.id.myQuestionButton).performClick();
        AnswerActivity answer = open(AnswerActivity.class, shadowOf(select).getNextStartedActivity());
        assertEquals(second, text(answer, R.id.title));
        Map<String, String> answers = Map.of(Q101, "Es una enfermedad en la que", Q102, "Verduras, legumbres");
        assertTrue(text(answer, R.id.answer).startsWith(answers.get(second)));
        assertEquals(View.GONE, answer.findViewById(R.id.nextButton).getVisibility());

        // Previous on the last answer opens the first match, whose own previous button is hidden.
        answer.findViewById(R.id.previousButton).performClick();
        AnswerActivity previous = open(AnswerActivity.class, shadowOf(answer).getNextStartedActivity());
        assertEquals(first, text(previous, R.id.title));
        assertTrue(text(previous, R.id.answer).startsWith(answers.get(first)));
        assertEquals(View.GONE, previous.findViewById(R.id.previousButton).getVisibility());
        // Back on the earlier screen, Previous opens the same question again.
        answer.findViewById(R.id.previousButton).performClick();
        assertEquals(first, text(open(AnswerActivity.class, shadowOf(answer).getNextStartedActivity()), R.id.title));

        // A vertical drag and a short 40 px leftward drag start nothing; only the 300 px leftward
        // drag moves on, to the second match.
        View scroll = previous.findViewById(R.id.scrollView);
        swipe(scroll, 0, 300);
        swipe(scroll, -40, 0);
        assertNull(shadowOf(previous).getNextStartedActivity());
        swipe(scroll, -300, 0);
        assertEquals(second, text(open(AnswerActivity.class, shadowOf(previous).getNextStartedActivity()), R.id.title));
        // Back on this screen, Next opens the same question again and the bookmark is the one shown.
        previous.findViewById(R.id.nextButton).performClick();
        assertEquals(second, text(open(AnswerActivity.class, shadowOf(previous).getNextStartedActivity()), R.id.title));
        // The bookmark stored from this screen is its own question, the first match, even though
        // other answer screens were opened from it.
        shadowOf(previous).clickMenuItem(R.id.action_store_bookmark_question);
        assertTrue(bookmarks().contains(first));
    }

    @Test
    public void searchKeepsBestMatchesTriesFuzzyThenGivesUp() throws Exception {
        // Only one question is kept for this text, so the next press at once reports that none are
        // left.
        QuestionSelectActivity select = ask("¿Qué es un dolor de cabeza?");
        assertEquals("¿Cómo distinguir una migraña de un dolor de cabeza común?", text(select, R.id.title));
        select.findViewById(R.id.notMyQuestionButton).performClick();
        assertEquals(select.getString(R.string.no_questions_for_topic), ShadowToast.getTextOfLatestToast());

        // The misspelt "diabetis" still reaches one of the diabetes questions through the fuzzy
        // search.
        assertTrue(Set.of(Q101, Q102).contains(text(ask("diabetis"), R.id.title)));

        // Text with no match sends the user to NoAnswerActivity and finishes the select screen.
        select = ask("xyzzy");
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(NoAnswerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(select.isFinishing());
        NoAnswerActivity none = Robolectric.buildActivity(NoAnswerActivity.class, intent).setup().get();
        none.findViewById(R.id.no_answer_tips).performClick();
        assertEquals(TipsActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        // Asking again returns to QuestionActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the
        // no-answer screen.
        none.findViewById(R.id.no_answer_ask_again).performClick();
        intent = shadowOf(none).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(none.isFinishing());
    }

    @Test
    public void bookmarkedQuestionIsListedOpenedAndSwipedAway() throws Exception {
        QuestionSelectActivity select = ask("gripe");
        select.findViewById(R.id.myQuestionButton).performClick();
        AnswerActivity answer = open(AnswerActivity.class, shadowOf(select).getNextStartedActivity());
        shadowOf(answer).clickMenuItem(R.id.action_store_bookmark_question);
        // The bookmark is stored as a JSON array of objects holding only the id and title.
        assertEquals("[{\"id\":109,\"title\":\"¿Cuánto dura la gripe?\"}]", bookmarks());

        shadowOf(answer).clickMenuItem(R.id.action_bookmark_questions);
        BookmarkQuestionsActivity list = Robolectric.buildActivity(BookmarkQuestionsActivity.class, shadowOf(answer).getNextStartedActivity()).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        // Running the main looper lets the list lay out its rows before the first child is read.
        ShadowLooper.idleMainLooper();
        assertEquals("¿Cuánto dura la gripe?", ((TextView) listView.getChildAt(0)).getText().toString());
        shadowOf(listView).performItemClick(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Opening from the bookmark list marks the intent with BOOKMARK_QUESTION, and such an
        // answer screen hides regularActions.
        assertTrue(intent.getBooleanExtra("BOOKMARK_QUESTION", false));
        AnswerActivity bookmarked = open(AnswerActivity.class, intent);
        assertEquals("¿Cuánto dura la gripe?", text(bookmarked, R.id.title));
        assertTrue(text(bookmarked, R.id.answer).startsWith("La fiebre suele durar"));
        assertEquals(View.GONE, bookmarked.findViewById(R.id.regularActions).getVisibility());

        View row = listView.getChildAt(0);
        // Drags the row rightwards by 80% of the list width at its vertical centre. This must
        // delete it from both the stored array and the list.
        swipe(listView, listView.getWidth() * 0.8f, 0, row.getTop() + row.getHeight() / 2f);
        assertEquals("[]", bookmarks());
        assertEquals(0, listView.getCount());

        // An answer that cannot be loaded is reported, and there is nothing to bookmark.
        AnswerActivity missing = Robolectric.buildActivity(AnswerActivity.class, new Intent().putExtra("QUESTION_CURRENT", 999)).setup().get();
        waitFor(() -> missing.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(missing).clickMenuItem(R.id.action_store_bookmark_question);
        assertEquals("[]", bookmarks());
    }

    @Test
    public void tipsOpenFromQuestionScreen() {
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        question.findViewById(R.id.tipsLink).performClick();
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, shadowOf(question).getNextStartedActivity()).setup().get();
        // The tips text is the first child of the first view group under the content root.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) tips.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(tips.getString(R.string.tips_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void randomQuestionOfChosenTopic() throws Exception {
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        shadowOf(question).clickMenuItem(R.id.action_random_question);
        TopicSelectActivity topics = Robolectric.buildActivity(TopicSelectActivity.class, shadowOf(question).getNextStartedActivity()).setup().get();
        ListView listView = topics.findViewById(R.id.listView);
        // Four topics are listed, with "Dolor" at position 2. After choosing it, the new-question
        // button carries TOPIC_ID 3, so the chosen topic's id travels with the random answer
        // screen.
        waitFor(() -> listView.getCount() == 4);
        assertEquals("Dolor", listView.getItemAtPosition(2));
        shadowOf(listView).performItemClick(2);
        RandomAnswerActivity random = open(RandomAnswerActivity.class, shadowOf(topics).getNextStartedActivity());
        // The random question must be one of the four questions in that topic.
        assertTrue(Set.of("¿Cómo distinguir una migraña de un dolor de cabeza común?", "¿Qué desencadena una migraña?",
                "¿Por qué duelen las articulaciones con el frío?", "¿Qué ejercicio conviene con artrosis de rodilla?")
                .contains(text(random, R.id.title)));
        random.findViewById(R.id.newQuestionButton).performClick();
        assertEquals(3, shadowOf(random).getNextStartedActivity().getIntExtra("TOPIC_ID", 0));
    }

    /** Types the question into QuestionActivity, ending with Enter, and opens the screen it starts. */
    static QuestionSelectActivity ask(String question) {
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editQuestion)).setText(question + "\n");
        return Robolectric.buildActivity(QuestionSelectActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // Works for any screen with an answer view. It returns once that text is non-empty, which
        // is when the answer has loaded.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> text(activity, R.id.answer).length() > 0);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw stored JSON, or null while nothing has been stored.
     */
    private static String bookmarks() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE)
                .getString("questionBookmarks", null);
    }

    private static void swipe(View view, float dx, float dy) {
        // Drags start 200 px down the view unless a row position is given.
        swipe(view, dx, dy, 200);
    }

    /** A 100 ms drag from (x, y) by (dx, dy), as touch events dispatched to the view. */
    private static void swipe(View view, float dx, float dy, float y) {
        // All events share the down time t, and the four steps reach fractions 0, 0.5, 1 and 1 of
        // the drag at 0, 50, 100 and 100 ms. Leftward drags start at x 300 so they stay on screen
        // (dx -300 gives x 300, 150, 0, 0); other drags start at x 10.
        long t = SystemClock.uptimeMillis();
        float x = dx < 0 ? 300 : 10;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float part = Math.min(i, 2) / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.min(i, 2) * 50, actions[i], x + dx * part, y + dy * part, 0));
        }
    }
}
