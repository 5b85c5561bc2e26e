/*
 * Holds only a player's score, boxed so that a missing score stays null.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

@Keep
public class Gamer {

    /**
     * Null means no player: GameViewUtils.loadGamer returns null for a Gamer without score.
     */
    private Integer score = null;

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }
}
