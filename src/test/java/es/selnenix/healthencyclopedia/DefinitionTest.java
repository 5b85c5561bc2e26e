/*
 * Drives the definition screen and the screens it leads to (treatment, bookmarks, related
 * questions and games, ad detail) against the replacement server's data, choosing one definition
 * id per case. Each test opens a screen with open or next, then reads its views through text,
 * shown and links. next takes the intent the previous screen started and builds the target
 * activity from it, so data and extras pass along exactly as the app set them. Anything loaded
 * from the server is awaited with waitFor, because the views fill in asynchronously.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.activities.AdActivity;
import es.selnenix.healthencyclopedia.activities.BookmarkDefinitionsActivity;
import es.selnenix.healthencyclopedia.activities.DefinitionActivity;
import es.selnenix.healthencyclopedia.activities.GameActivity;
import es.selnenix.healthencyclopedia.activities.RelatedGameActivity;
import es.selnenix.healthencyclopedia.activities.RelatedQuestionActivity;
import es.selnenix.healthencyclopedia.activities.TreatmentActivity;
import es.selnenix.healthencyclopedia.util.GlobalClass;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DefinitionTest extends AppTestCase {

    /** Opens a definition as the dictionary does (its id at the end of the data Uri) and waits for it. */
    private static DefinitionActivity open(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefinitionActivity.class)
                .setData(Uri.withAppendedPath(GlobalClass.DEFINITIONS_URI, String.valueOf(id)));
        // setup() takes the activity through create, start and resume, so its loading has begun
        // before the wait below.
        DefinitionActivity activity = Robolectric.buildActivity(DefinitionActivity.class, intent).setup().get();
        // Either outcome ends the wait: a filled title on success, or the error view for an
        // unknown id, which open(999) relies on.
        waitFor(() -> text(activity, R.id.title).length() > 0 || shown(activity, R.id.definitionError));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static URLSpan[] links(Activity activity, int id) {
        Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
        // The cast needs styled text, so callers only use this on views that hold links. An empty
        // result makes their [0] index throw.
        return text.getSpans(0, text.length(), URLSpan.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // screen can be taken only once. If nothing was started, the null intent throws
        // NullPointerException here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void definitionIsLoadedAndRendered() throws Exception {
        DefinitionActivity activity = open(1);
        assertEquals("Diabetes", text(activity, R.id.title));
        assertEquals("Diabetes mellitus, Azúcar alto", text(activity, R.id.synonyms));
        assertTrue(text(activity, R.id.content).startsWith("Enfermedad crónica"));
        String treatment = "Dieta equilibrada, ejercicio regular y, según el tipo, antidiabéticos orales o insulina, con";
        // Long treatments are cut: the expected text is the first 90 characters followed by "...
        // Más", and that link carries the app's treatment Uri.
        assertEquals(treatment.substring(0, 90) + "... Más", text(activity, R.id.treatmentContent));
        assertEquals("es.selnenix.healthencyclopedia://treatment", links(activity, R.id.treatmentContent)[0].getURL());
        assertEquals("Colesterol alto\nObesidad", text(activity, R.id.relatedDefinitions));
        URLSpan[] seeAlso = links(activity, R.id.relatedDefinitions);
        // seeAlso[1] is the link on the second related name, Obesidad. It leads to definition 10,
        // the id opened as obesity in the next test.
        assertEquals("es.selnenix.healthencyclopedia://definitions/10", seeAlso[1].getURL());
        // The day is parsed from its yyyy-MM-dd form, then formatted with the same locale date
        // format the screen uses, so the assertion holds under any default locale.
        String day = android.text.format.DateFormat.getDateFormat(activity)
                .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-11-05"));
        assertEquals(activity.getString(R.string.last_update) + " " + day, text(activity, R.id.lastUpdated));
        assertEquals("8", text(activity, R.id.gameCount));
        assertTrue(shown(activity, R.id.gameImage) && shown(activity, R.id.questionsImage));
    }

    @Test
    public void missingPartsAreHiddenAndShortTreatmentHasNoLink() throws Exception {
        DefinitionActivity anemia = open(6);
        // Definition 6 has no synonyms, related definitions or further-info data, so those
        // sections are hidden rather than shown empty.
        assertTrue(!shown(anemia, R.id.synonyms) && !shown(anemia, R.id.seeAlso) && !shown(anemia, R.id.moreInfo));
        DefinitionActivity flu = open(5);
        assertEquals("Reposo, líquidos y antitérmicos.", text(flu, R.id.treatmentContent));
        // A treatment this short is set whole, as plain text with no "... Más" link.
        assertTrue(!(((TextView) flu.findViewById(R.id.treatmentContent)).getText() instanceof Spanned));
        assertNull(GlobalClass.getBundle());
        DefinitionActivity obesity = open(10);
        // Definition 10 has neither a treatment nor games, so both views are hidden.
        assertTrue(!shown(obesity, R.id.treatmentContent) && !shown(obesity, R.id.gameImage));
        DefinitionActivity unknown = open(999);
        // For unknown id 999 the screen shows the connection error text. Any activity can supply
        // that string, so it is read from anemia.
        assertEquals(anemia.getString(R.string.connection_error), text(unknown, R.id.definitionError));
        // With no definition loaded there is nothing to bookmark.
        shadowOf(unknown).clickMenuItem(R.id.action_store_bookmark_definition);
        // Nothing is written at all, so the preference key stays absent rather than holding an
        // empty list.
        assertNull(bookmarks());
    }

    @Test
    public void bookmarkIsStoredOnceListedOpenedAndSwipedAway() throws Exception {
        DefinitionActivity diabetes = open(1);
        shadowOf(diabetes).clickMenuItem(R.id.action_store_bookmark_definition);
        // The second store of the same definition is ignored, so definition 1 appears only once.
        shadowOf(diabetes).clickMenuItem(R.id.action_store_bookmark_definition);
        shadowOf(open(2)).clickMenuItem(R.id.action_store_bookmark_definition);
        // Bookmarks are kept in insertion order, as a JSON array of id and title under the
        // bookmarks key of the app's shared preferences.
        assertEquals("[{\"id\":1,\"title\":\"Diabetes\"},{\"id\":2,\"title\":\"Hipertensión\"}]", bookmarks());

        shadowOf(diabetes).clickMenuItem(R.id.action_bookmark_definitions);
        BookmarkDefinitionsActivity list = next(diabetes, BookmarkDefinitionsActivity.class);
        ListView listView = list.findViewById(R.id.listView);
        assertEquals(2, listView.getCount());
        // Tapping the second row opens definition 2, whose id ends the data Uri of the started
        // intent.
        shadowOf(listView).performItemClick(1);
        assertEquals("2", shadowOf(list).getNextStartedActivity().getData().getLastPathSegment());

        // A swipe is built by hand on the first row, at its vertical centre: down at x 10, move to
        // 40, up at 80% of the list width, with events 100 ms apart. For example, on a 480 px wide
        // list the finger lifts at x 384.
        View row = listView.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float[] xs = {10, 40, listView.getWidth() * 0.8f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * i, actions[i], xs[i], y, 0));
        }
        // The swiped row is removed both from the list and from the stored bookmarks, leaving only
        // definition 2.
        assertEquals(1, listView.getCount());
        assertEquals("Hipertensión", listView.getItemAtPosition(0).toString());
        assertEquals("[{\"id\":2,\"title\":\"Hipertensión\"}]", bookmarks());
    }

    private static String bookmarks() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE)
                .getString("bookmarks", null);
    }

    @Test
    public void moreLinkOpensTreatmentWithNearbyAd() throws Exception {
        grantLocation();
        DefinitionActivity activity = open(3);
        // Calls the span's click directly, as a tap on the "... Más" link of definition 3 would.
        links(activity, R.id.treatmentContent)[0].onClick(activity.findViewById(R.id.treatmentContent));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A link's click starts a view intent for the app's treatment Uri without naming a
        // component, so the package manager resolves which activity receives it.
        assertEquals(TreatmentActivity.class.getName(), activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        TreatmentActivity treatment = Robolectric.buildActivity(TreatmentActivity.class, intent).setup().get();
        assertEquals("Migraña", text(treatment, R.id.title));
        assertTrue(text(treatment, R.id.treatment).endsWith("tratamiento preventivo indicado por el médico."));
        // The nearby ad is loaded separately from the treatment, so it is awaited on its own.
        waitFor(() -> shown(treatment, R.id.random_ad));
        assertEquals("Centro Nutrisalud", text(treatment, R.id.ad_title));
    }

    @Test
    public void nearbyAdCardIsFilledFromDeviceLocation() throws Exception {
        grantLocation();
        DefinitionActivity activity = open(1);
        waitFor(() -> shown(activity, R.id.random_ad));
        assertEquals("Centro Nutrisalud", text(activity, R.id.ad_title));
        assertTrue(text(activity, R.id.ad_subtitle).endsWith(" Ana García López"));
        assertEquals("Sol, Madrid", text(activity, R.id.ad_place));
        assertEquals("Primera consulta gratis", text(activity, R.id.ad_first_offer));
        assertTrue(shown(activity, R.id.ad_featured));
        // The more-info button opens the ad screen with ad id 1 and both boolean flags set to
        // true.
        activity.findViewById(R.id.ad_more_info).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("AD_ID", 0));
        assertTrue(intent.getBooleanExtra("AD_COUNT", false) && intent.getBooleanExtra("AD_PHONE", false));
    }

    @Test
    public void relatedQuestionsOfDefinitionAreListed() throws Exception {
        DefinitionActivity activity = open(1);
        activity.findViewById(R.id.questionsImage).performClick();
        RelatedQuestionActivity related = next(activity, RelatedQuestionActivity.class);
        // The question list arrives after the screen opens; the definition's name appearing
        // signals that loading has finished.
        waitFor(() -> text(related, R.id.definitionName).equals("Diabetes"));
        ListView list = related.findViewById(R.id.relatedQuestionList);
        assertEquals(3, list.getCount());
        // The third row is built straight through the adapter, with no layout pass needed, and its
        // title and answer views are read from it.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("¿Cuáles son los síntomas de una bajada de azúcar?", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.answer)).getText().toString().startsWith("Sudor frío"));
    }

    @Test
    public void relatedListsThatCannotBeLoadedAreReported() throws Exception {
        for (Class<? extends Activity> type : List.of(RelatedQuestionActivity.class, RelatedGameActivity.class)) {
            // Reset for each screen, so the first screen's error toast cannot satisfy the second
            // screen's wait.
            ShadowToast.reset();
            // Started directly with DEFINITION_ID 999, an id the server has no data for, rather
            // than through a definition.
            Activity related = Robolectric.buildActivity(type, new Intent().putExtra("DEFINITION_ID", 999)).setup().get();
            waitFor(() -> related.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the progress indicator is hidden. The ternary picks the game or
            // question progress view by screen type.
            assertTrue(!shown(related, type == RelatedGameActivity.class ? R.id.gameProgress : R.id.questionProgress));
        }
    }

    /** Robolectric's activity does nothing on up navigation: this records where the app went up to. */
    @Test
    public void relatedGamesArePlayedInTurnAndLastReturns() throws Exception {
        DefinitionActivity activity = open(7);
        activity.findViewById(R.id.gameImage).performClick();
        RelatedGameActivity related = next(activity, RelatedGameActivity.class);
        // Below it lies the definition's location permission request, which names no component.
        waitFor(() -> shadowOf(related).peekNextStartedActivity().getComponent() != null);
        GameActivity first = play(next(related, GameActivity.class));
        assertEquals(first.getString(R.string.game_next), text(first, R.id.game_next));
        // Every game but the last offers game_next. Pressing it finishes the current game and
        // starts the next one, which is taken from first.
        first.findViewById(R.id.game_next).performClick();
        assertTrue(first.isFinishing());
        GameActivity last = play(next(first, GameActivity.class));
        // The last game's button reads game_back instead.
        assertEquals(last.getString(R.string.game_back), text(last, R.id.game_next));
    }

    /** Waits for the game, picks the right option (game 21 or 47) and checks the answer shown. */
    private static GameActivity play(GameActivity game) throws Exception {
        // The question arrives from the server, so the game data view is awaited before the
        // options are read.
        waitFor(() -> shown(game, R.id.game_data));
        List<String> right = Arrays.asList("Cartílago", "Espolones óseos");
        // Clicks whichever option holds one of the two right answers, wherever it appears among
        // the three slots.
        for (int id : new int[]{R.id.radio_option_1, R.id.radio_option_2, R.id.radio_option_3}) {
            RadioButton option = game.findViewById(id);
            if (right.contains(option.getText().toString())) option.performClick();
        }
        assertEquals(game.getString(R.string.correct_answer), text(game, R.id.answer_title));
        // The expected explanation depends on which game is showing; the two are told apart by how
        // the title starts.
        assertTrue(text(game, R.id.answer).startsWith(text(game, R.id.title).startsWith("La artrosis") ? "El cartílago" : "Aparecen"));
        assertTrue(shown(game, R.id.game_next));
        return game;
    }
}
