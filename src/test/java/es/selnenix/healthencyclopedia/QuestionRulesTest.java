/*
 * Checks rules that need no screen flow: sorting and filtering questions by score, the JSON
 * parsers for questions, topics and answers, de-duplicated question bookmarks, the text styles
 * each theme selects, and the fuzzy matcher. Small helpers build questions, wrap JSON text as
 * UTF-8 streams and store a theme id in preferences.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import es.selnenix.healthencyclopedia.activities.TipsActivity;
import es.selnenix.healthencyclopedia.models.Question;
import es.selnenix.healthencyclopedia.models.Topic;
import es.selnenix.healthencyclopedia.parser.QuestionAnswerParser;
import es.selnenix.healthencyclopedia.parser.QuestionListParser;
import es.selnenix.healthencyclopedia.parser.TopicListParser;
import es.selnenix.healthencyclopedia.util.FuzzyMatcher;
import es.selnenix.healthencyclopedia.util.ShareUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class QuestionRulesTest extends AppTestCase {

    @Test
    public void questionsSortHighestFirstAndFilterKeepsMinimum() {
        // Two questions share the score 2. The expected order high, tieA, tieB, low shows a
        // descending sort done in place that keeps equal scores in their input order.
        Question low = question(1, 0.5f), high = question(2, 2.5f), tieA = question(3, 2f), tieB = question(4, 2f);
        List<Question> list = new ArrayList<>(List.of(low, tieA, high, tieB));
        assertSame(list, Question.sortByScore(list));
        assertEquals(List.of(high, tieA, tieB, low), list);
        // The minimum is inclusive, so both questions scoring exactly 2 stay. The filter returns a
        // new list and leaves the original's four entries in place.
        assertEquals(List.of(high, tieA, tieB), Question.filterByScore(list, 2f));
        assertEquals(4, list.size());
    }

    @Test
    public void questionListParserPadsTagsAndRejectsMissingKeys() throws Exception {
        // The tags "FIEBRE,, TOS " become [" FIEBRE ", " TOS "]: the empty piece between the
        // commas is dropped, and each tag is trimmed and then padded with one space on each side.
        Question parsed = QuestionListParser.parseQuestions(in("[{\"id\":7,\"title\":\"T\",\"tags\":\"FIEBRE,, TOS \",\"topic_id\":2}]")).get(0);
        assertEquals(7, (int) parsed.getId());
        assertEquals(2, (int) parsed.getTopicId());
        assertEquals(List.of(" FIEBRE ", " TOS "), parsed.getTags());
        // A missing topic_id, or a top-level object instead of an array, is rejected with
        // JSONException.
        assertThrows(JSONException.class, () -> QuestionListParser.parseQuestions(in("[{\"id\":7,\"title\":\"T\",\"tags\":\"A\"}]")));
        assertThrows(JSONException.class, () -> QuestionListParser.parseQuestions(in("{\"id\":7}")));
    }

    @Test
    public void topicListParserReadsIdsAsTextOrNumber() throws Exception {
        // The first id arrives as the text "7" and still parses to 7; a topic without a name is
        // rejected.
        List<Topic> topics = TopicListParser.parseTopics(in("[{\"id\":\"7\",\"name\":\"B\"},{\"id\":3,\"name\":\"A\"}]"));
        assertEquals(7, (int) topics.get(0).getId());
        assertEquals("A", topics.get(1).getName());
        assertThrows(JSONException.class, () -> TopicListParser.parseTopics(in("[{\"id\":3}]")));
    }

    @Test
    public void answerParserFillsTheGivenQuestion() throws Exception {
        Question question = new Question();
        // The answer is written into the Question passed in, and that same object is returned. The
        // literal text "null" becomes a null answer, while a missing answer key or empty input
        // throws.
        assertSame(question, QuestionAnswerParser.parseAnswer(in("{\"id\":1,\"answer\":\"Descanso\"}"), question));
        assertEquals("Descanso", question.getAnswer());
        assertNull(QuestionAnswerParser.parseAnswer(in("{\"answer\":\"null\"}"), question).getAnswer());
        assertThrows(JSONException.class, () -> QuestionAnswerParser.parseAnswer(in("{\"title\":\"x\"}"), question));
        assertThrows(JSONException.class, () -> QuestionAnswerParser.parseAnswer(in(""), question));
    }

    @Test
    public void questionBookmarkStoredOnceEvenBesideLongerIds() {
        TipsActivity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
        activity.getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE).edit()
                .putString("questionBookmarks", "[{\"id\":12,\"title\":\"Doce\"}]").commit();
        // The stored list already holds id 12, so a text-containment check would wrongly see id 1
        // as present. The expected JSON shows one new entry appended after the existing one
        // despite two saves.
        Question one = question(1, 0f);
        one.setTitle("Uno");
        ShareUtils.saveBookmark(activity, one);
        ShareUtils.saveBookmark(activity, one);
        assertEquals("[{\"id\":12,\"title\":\"Doce\"},{\"id\":1,\"title\":\"Uno\"}]",
                activity.getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE).getString("questionBookmarks", null));
    }

    @Test
    public void themeGivesItsTextStylesAndUnknownGivesNone() {
        // Nothing is stored in the Theme preferences yet, so the small styles are the default. The
        // game theme has no text styles and yields 0 for both.
        assertEquals(R.style.small_title_text, ThemeUtils.getTitleStyle());
        assertEquals(R.style.small_content_text, ThemeUtils.getContentStyle());
        theme(R.style.AppTheme_Medium);
        assertEquals(R.style.medium_title_text, ThemeUtils.getTitleStyle());
        assertEquals(R.style.medium_content_text, ThemeUtils.getContentStyle());
        theme(R.style.AppTheme_Large);
        assertEquals(R.style.large_title_text, ThemeUtils.getTitleStyle());
        assertEquals(R.style.large_content_text, ThemeUtils.getContentStyle());
        theme(R.style.AppTheme_Game);
        assertEquals(0, ThemeUtils.getTitleStyle());
        assertEquals(0, ThemeUtils.getContentStyle());
    }

    @Test
    public void fuzzyMatcherFindsOneUnbrokenRun() {
        // Only one unbroken run counts. "escara" matches "car" from its first c, but "aab" fails
        // for "ab" because the run begun at the first a breaks on the second a and is not retried.
        // An empty pattern matches, and null on either side does not.
        assertTrue(FuzzyMatcher.matchesSubsequence("cardio", "car"));
        assertTrue(FuzzyMatcher.matchesSubsequence("escara", "car"));
        assertTrue(FuzzyMatcher.matchesSubsequence("A", "A"));
        assertTrue(FuzzyMatcher.matchesSubsequence("A", ""));
        assertFalse(FuzzyMatcher.matchesSubsequence("A", "B"));
        assertFalse(FuzzyMatcher.matchesSubsequence("cra", "car"));
        assertFalse(FuzzyMatcher.matchesSubsequence("aab", "ab"));
        assertFalse(FuzzyMatcher.matchesSubsequence("ca", "car"));
        assertFalse(FuzzyMatcher.matchesSubsequence(null, "a"));
        assertFalse(FuzzyMatcher.matchesSubsequence("a", null));
    }

    private static Question question(int id, float score) {
        Question question = new Question();
        question.setId(id);
        question.setScore(score);
        return question;
    }

    /**
     * Wraps JSON text as a UTF-8 byte stream, the input the parsers take.
     */
    private static InputStream in(String json) {
        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores themeId in the Theme preferences, which the style getters are shown to follow.
     */
    private static void theme(int id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Theme", Context.MODE_PRIVATE).edit().putInt("themeId", id).commit();
    }
}
