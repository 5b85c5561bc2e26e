/*
 * Robolectric tests for the font size menu and the share menus. Choosing a size must store a theme
 * id in the Theme preferences and recreate the answer screen with larger text. Each share item
 * must start an intent whose text or og extras match the screen's content plus the store
 * signature. The helpers whatsApp and facebook each take the activity's next started intent from
 * its shadow, so every menu click must be followed by exactly one helper call, in click order.
 */
package es.selnenix.healthencyclopedia;

import static es.selnenix.healthencyclopedia.QuestionsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.activities.AnswerActivity;
import es.selnenix.healthencyclopedia.activities.DefinitionActivity;
import es.selnenix.healthencyclopedia.activities.QuestionActivity;
import es.selnenix.healthencyclopedia.util.GlobalClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SharingAndThemeTest extends AppTestCase {
    /**
     * Expected as og:url of every Facebook share and as the first line of SIGNATURE.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=es.selnenix.healthencyclopedia";
    /**
     * Store link, app name and rights line on three lines; app shares send exactly this, and
     * content shares end with it.
     */
    private static final String SIGNATURE = STORE + "\nEnciclopedia de la Salud\n© Selnenix. Todos los derechos reservados.";

    @Test
    public void fontSizeChoiceIsStoredAndScreenRecreated() throws Exception {
        ActivityController<AnswerActivity> screen = bookmarkedAnswer();
        AnswerActivity answer = screen.get();
        float size = answerView(answer).getTextSize();
        shadowOf(answer).clickMenuItem(R.id.action_font_size);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sizes = dialog.getListView();
        assertEquals(0, sizes.getCheckedItemPosition());
        // Picking the third entry must close the dialog and write R.style.AppTheme_Large under
        // themeId; the getInt fallback of 0 makes an unwritten value fail the assert.
        shadowOf(sizes).performItemClick(2);
        assertFalse(dialog.isShowing());
        assertEquals(R.style.AppTheme_Large, RuntimeEnvironment.getApplication().getSharedPreferences("Theme", Context.MODE_PRIVATE).getInt("themeId", 0));
        // Recreation puts a new instance in the controller, and that instance fills in its answer
        // text only after creation, so both are awaited before the size is measured.
        waitFor(() -> screen.get() != answer && text(screen.get(), R.id.answer).length() > 0);
        assertTrue(answer.isDestroyed());
        assertTrue(answerView(screen.get()).getTextSize() > size);
    }

    @Test
    public void definitionAndQuestionAreShared() throws Exception {
        // Definition 1 is opened the way its URI names it: DEFINITIONS_URI with "1" appended,
        // given as intent data.
        Intent intent = new Intent().setData(Uri.withAppendedPath(GlobalClass.DEFINITIONS_URI, "1"));
        DefinitionActivity definition = Robolectric.buildActivity(DefinitionActivity.class, intent).setup().get();
        // The content arrives after setup returns, so it is awaited before being read.
        waitFor(() -> text(definition, R.id.content).length() > 0);
        String content = text(definition, R.id.content);
        shadowOf(definition).clickMenuItem(R.id.action_share_whatsApp);
        String shared = whatsApp(definition);
        // The WhatsApp text holds more than the content view: title, a blank line, another line,
        // the content, then further lines beginning with Tipos, and a blank line before the
        // signature.
        assertTrue(shared.startsWith("Diabetes\n\nDiabetes mellitus, Azúcar alto\n" + content + "\nTipos\nLa de tipo 1"));
        assertTrue(shared.endsWith("\n\n" + SIGNATURE));
        shadowOf(definition).clickMenuItem(R.id.action_share_facebook);
        facebook(definition, "Diabetes", content);

        AnswerActivity answer = bookmarkedAnswer().get();
        String title = text(answer, R.id.title), text = text(answer, R.id.answer);
        shadowOf(answer).clickMenuItem(R.id.action_share_whatsApp);
        // An answer's WhatsApp text is exactly title, blank line, answer, newline and signature,
        // with nothing else.
        assertEquals(title + "\n\n" + text + "\n" + SIGNATURE, whatsApp(answer));
        shadowOf(answer).clickMenuItem(R.id.action_share_facebook);
        facebook(answer, title, text);
        // Worked case: 310 characters set straight into the view are shared as the first 300 plus
        // "..." (303 characters), which also shows that the share reads the view at click time.
        String longAnswer = "x".repeat(310);
        ((TextView) answer.findViewById(R.id.answer)).setText(longAnswer);
        shadowOf(answer).clickMenuItem(R.id.action_share_facebook);
        facebook(answer, title, longAnswer.substring(0, 300) + "...");
    }

    @Test
    public void appIsSharedFromMenus() {
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        shadowOf(question).clickMenuItem(R.id.action_share_whatsApp);
        assertEquals(SIGNATURE, whatsApp(question));
        shadowOf(question).clickMenuItem(R.id.action_share_facebook);
        facebook(question, "Enciclopedia de la Salud", "© Selnenix. Todos los derechos reservados.");
        shadowOf(question).clickMenuItem(R.id.action_share_twitter);
        // Twitter is reached through an ACTION_VIEW web intent; with the query stripped it must be
        // the tweet endpoint, and the decoded text parameter must be the signature.
        Intent tweet = shadowOf(question).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("https://twitter.com/intent/tweet", tweet.getData().buildUpon().clearQuery().build().toString());
        assertEquals(SIGNATURE, tweet.getData().getQueryParameter("text"));
    }

    /** The answer screen as the bookmark list opens it, after QuestionActivity has loaded the questions. */
    private static ActivityController<AnswerActivity> bookmarkedAnswer() throws Exception {
        Robolectric.buildActivity(QuestionActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class)
                .putExtra("QUESTION_CURRENT", 101).putExtra("BOOKMARK_QUESTION", true);
        ActivityController<AnswerActivity> screen = Robolectric.buildActivity(AnswerActivity.class, intent).setup();
        waitFor(() -> text(screen.get(), R.id.answer).length() > 0);
        return screen;
    }

    private static TextView answerView(Activity activity) {
        return activity.findViewById(R.id.answer);
    }

    private static String whatsApp(Activity activity) {
        // Consumes the next started intent and checks that it is a plain-text ACTION_SEND bound to
        // the WhatsApp package before returning its EXTRA_TEXT.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void facebook(Activity activity, String title, String description) {
        // Reads the intent that ShareDialog starts; og:url must be the store link whatever the
        // screen.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals(title, sent.getStringExtra("og:title"));
        assertEquals(description, sent.getStringExtra("og:description"));
        assertEquals(STORE, sent.getStringExtra("og:url"));
    }
}
