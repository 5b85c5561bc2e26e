/*
 * Plays the random quiz game screen against the server, identifying each game shown by its title
 * in the games map. A round is answered right, wrong or by letting the timer run out, and the
 * stored player score is compared before and after. Idling the main looper moves time on, which
 * fires the answer timeout and the pause between rounds. The controller is kept so that one test
 * can destroy the screen mid-session. Private fields are read and set by reflection to control
 * whether the score table has arrived and which difficulty is played.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.activities.MainActivity;
import es.selnenix.healthencyclopedia.activities.RandomGameActivity;
import es.selnenix.healthencyclopedia.activities.RandomGameResultActivity;
import es.selnenix.healthencyclopedia.models.Game;
import es.selnenix.healthencyclopedia.models.Gamer;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.service.GameService;
import es.selnenix.healthencyclopedia.util.GameViewUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RandomGameTest extends AppTestCase {
    /** The server's games by title, to know the game on screen. */
    private final Map<String, Game> games = new HashMap<>();

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs every main-looper task due within the given milliseconds, so game timers fire without
     * real waiting.
     */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Kept by open so that a test can destroy the screen while a session runs.
     */
    private ActivityController<RandomGameActivity> controller;

    /** Opens the game from the home screen once the score table has arrived. */
    private RandomGameActivity open() throws Exception {
        // The games are those the service returns with both range bounds null; a later game with
        // the same title replaces an earlier one.
        for (Game g : ApiClient.create(GameService.class).listGamesInRange(null, null).execute().body()) games.put(g.getTitle(), g);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_random_game).performClick();
        controller = Robolectric.buildActivity(RandomGameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RandomGameActivity a = controller.get();
        // The private scores field becomes non-null once the score table has arrived, and starting
        // a session depends on it.
        waitFor(() -> ReflectionHelpers.getField(a, "scores") != null);
        return a;
    }

    /** Opens the game as a player whose stored score is the one given. */
    private RandomGameActivity open(int score) throws Exception {
        // The gamer is saved before the screen is built so that the screen reads this score.
        Gamer gamer = new Gamer();
        gamer.setScore(score);
        GameViewUtils.saveGamer(gamer);
        return open();
    }

    private void play(RandomGameActivity a) throws Exception {
        a.findViewById(R.id.game_button).performClick();
        waitFor(() -> a.findViewById(R.id.game_view).getVisibility() == View.VISIBLE);
    }

    private static void click(Activity a, int option) {
        // Options are looked up by resource name, game_option_1 to game_option_3.
        a.findViewById(a.getResources().getIdentifier("game_option_" + option, "id", a.getPackageName())).performClick();
    }

    /** Answers the shown game right (c), wrong (w) or lets its 30 s run out (t). */
    private Game answer(RandomGameActivity a, char how) throws Exception {
        Game g = games.get(text(a, R.id.title));
        int before = GameViewUtils.loadGamer().getScore();
        if (how == 't') advance(30000);
        else click(a, how == 'c' ? g.getCorrectChoice() : g.getCorrectChoice() % 3 + 1);
        int after = GameViewUtils.loadGamer().getScore();
        // Only a correct answer may raise the score. The points line shows the difference, and the
        // session score shows the stored total.
        assertEquals(a.getString(how == 'c' ? R.string.correct_answer : how == 'w' ? R.string.wrong_answer : R.string.exhausted_answer), text(a, R.id.answer_title));
        assertEquals(a.getString(R.string.game_points, after - before), text(a, R.id.answer_score));
        assertEquals(String.valueOf(after), text(a, R.id.score_session));
        assertEquals(how == 'c', after > before);
        // Three seconds let the screen move on to the next round or to the result.
        advance(3000);
        return g;
    }

    @Test
    public void playsSevenRoundsAndShowsTheResultWithAnAd() throws Exception {
        // A stored score of 450 shows badge_5. The rules dialog lists every string in
        // game_rule_list, and the badge dialog lists eight badges.
        RandomGameActivity a = open(450);
        assertEquals("450", text(a, R.id.score_points));
        assertEquals(R.drawable.badge_5, shadowOf(((ImageView) a.findViewById(R.id.badge)).getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.game_rules).performClick();
        assertEquals(a.getResources().getStringArray(R.array.game_rule_list).length,
                ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rule_list)).getAdapter().getCount());
        a.findViewById(R.id.badge).performClick();
        assertEquals(8, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.badge_list)).getAdapter().getCount());
        ((SeekBar) a.findViewById(R.id.difficulty_level)).setProgress(800);
        play(a);
        // Seven rounds: correct, wrong, timeout, then four correct, giving five hits.
        String rounds = "cwtcccc";
        for (int i = 0; i < rounds.length(); i++) {
            assertEquals((i + 1) + ".", text(a, R.id.answer_count));
            int score = answer(a, rounds.charAt(i)).getScore();
            assertTrue("game score " + score, score >= 550 && score <= 1050);
        }

        Intent result = shadowOf(a).getNextStartedActivity();
        int gain = GameViewUtils.loadGamer().getScore() - 450;
        assertEquals(5, result.getIntExtra("userHits", 0));
        // initialGain is the score before the session, and finalGain adds what the session gained.
        assertEquals(450, result.getIntExtra("initialGain", 0));
        assertEquals(450 + gain, result.getIntExtra("finalGain", 0));
        // Location is granted before the result screen, which loads an ad. The game result appears
        // only once the ad is up and three more seconds have passed.
        grantLocation();
        RandomGameResultActivity r = Robolectric.buildActivity(RandomGameResultActivity.class, result).setup().get();
        waitFor(() -> r.findViewById(R.id.game_progress_bar).getVisibility() == View.GONE && r.findViewById(R.id.random_ad).getVisibility() == View.VISIBLE);
        assertEquals("Centro Nutrisalud", text(r, R.id.ad_title));
        advance(3000);
        assertEquals(View.VISIBLE, r.findViewById(R.id.game_data_result).getVisibility());
        assertEquals(r.getResources().getQuantityString(R.plurals.game_gain, gain, gain), text(r, R.id.game_gain));
        assertEquals(r.getResources().getQuantityString(R.plurals.game_hits, 5, 5), text(r, R.id.game_hits));
    }

    @Test
    public void playWaitsForTheScoreTableAndASessionEndsWithItsGames() throws Exception {
        RandomGameActivity a = open(1000);
        Object scores = ReflectionHelpers.getField(a, "scores");
        // As while the score table is still on its way: no session starts.
        ReflectionHelpers.setField(a, "scores", null);
        a.findViewById(R.id.game_button).performClick();
        assertEquals(a.getString(R.string.account_error_general), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.game_view).getVisibility());
        // Once it has arrived, a range that holds two games plays two rounds.
        ReflectionHelpers.setField(a, "scores", scores);
        // The difficulty is set directly, bypassing the seek bar.
        ReflectionHelpers.setField(a, "difficulty", 1400);
        play(a);
        answer(a, 'c');
        answer(a, 'c');
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(RandomGameResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("userHits", 0));
    }

    @Test
    public void aDoublePressPlaysOneSessionThatStopsWithTheScreen() throws Exception {
        RandomGameActivity a = open(450);
        // Two presses must start a single session, so the counter still reads 1. once all server
        // calls have ended.
        a.findViewById(R.id.game_button).performClick();
        a.findViewById(R.id.game_button).performClick();
        waitForServerCalls();
        assertEquals("1.", text(a, R.id.answer_count));
        controller.destroy();
        // Letting 40 s pass after destroying the screen, longer than the 30 s answer timeout, must
        // neither change the stored 450 nor start the result screen.
        advance(40000);
        assertEquals(450, (int) GameViewUtils.loadGamer().getScore());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void firstGamePlaysAtDifficulty100AndScoreStaysAtZero() throws Exception {
        // No gamer is saved here. A game scoring at most 350, which is 250 above 100, shows that
        // the first session plays at difficulty 100.
        RandomGameActivity a = open();
        play(a);
        Game g = games.get(text(a, R.id.title));
        assertTrue(g.getScore() <= 350);
        click(a, g.getCorrectChoice() % 3 + 1);
        // A wrong answer shows negative points, but the stored score stays at 0 instead of going
        // below it.
        assertTrue(text(a, R.id.answer_score).startsWith("-"));
        assertEquals("0", text(a, R.id.score_session));
        assertEquals(0, (int) GameViewUtils.loadGamer().getScore());
    }
}
