/*
 * Checks the game scoring rules. Badge bands for a score are read through GameViewUtils, and the
 * points won or lost on an answer come from the private calculateGain of a running random-game
 * screen.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;

import es.selnenix.healthencyclopedia.activities.RandomGameActivity;
import es.selnenix.healthencyclopedia.models.Game;
import es.selnenix.healthencyclopedia.models.Gamer;
import es.selnenix.healthencyclopedia.util.GameViewUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class GameRulesTest extends AppTestCase {
    @Test
    public void badgeBandsChangeAtTheirBoundaries() {
        int[] scores = {0, 99, 100, 199, 200, 299, 300, 399, 400, 599, 600, 799, 800, 999, 1000, 5000};
        int[] badges = {R.drawable.badge_1, R.drawable.badge_2, R.drawable.badge_3, R.drawable.badge_4,
                R.drawable.badge_5, R.drawable.badge_6, R.drawable.badge_7, R.drawable.badge_8};
        for (int i = 0; i < scores.length; i++) {
            // Scores come in pairs at each band's two ends, so i / 2 selects the badge. For
            // example, 0 and 99 give badge_1, 400 and 599 give badge_5, and 1000 and 5000 give
            // badge_8.
            assertEquals("score " + scores[i], badges[i / 2], GameViewUtils.getBadgeIcon(scores[i]));
        }
    }

    /** The rounds play shuffled games, so the gain's bands are reached here through the method itself. */
    @Test
    public void gainFollowsTheServersScoreTable() throws Exception {
        RandomGameActivity a = Robolectric.buildActivity(RandomGameActivity.class).setup().get();
        // calculateGain needs the score table the screen loads from the server, so the test waits
        // for that field before calling it.
        waitFor(() -> ReflectionHelpers.getField(a, "scores") != null);
        Game game = new Game();
        ReflectionHelpers.setField(a, "currentGame", game);
        // player, game, gain when right, gain when wrong (table: gap 0 → 50, 50 → 60, 100 → 70, 200 → 80, 300 → 90, 500 → 97)
        int[][] cases = {{450, 450, 6, -6}, {450, 401, 6, -6}, {450, 400, 5, -7}, {450, 350, 4, -8}, {1000, 400, 0, -12},
                {450, 550, 8, -4}, {0, 499, 11, -1}, {0, 500, 12, 0}};
        for (int[] c : cases) {
            Gamer gamer = new Gamer();
            gamer.setScore(c[0]);
            // The player is saved before each case, so calculateGain reads this score.
            GameViewUtils.saveGamer(gamer);
            game.setScore(c[1]);
            for (int right = 0; right < 2; right++) {
                // right 0 passes true and is compared with c[2]; right 1 passes false and is
                // compared with c[3]. In every case the two gains differ by 12; for example, 450
                // against 400 gives 5 and -7.
                long gain = ReflectionHelpers.callInstanceMethod(a, "calculateGain", ClassParameter.from(boolean.class, right == 0));
                assertEquals(c[0] + " vs " + c[1], c[2 + right], gain);
            }
        }
    }
}
