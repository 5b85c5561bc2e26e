/*
 * Pairs a gap threshold with a value, and from a list of such thresholds picks the value that
 * applies to a given gap.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Score {

    /**
     * Position from 0 to 100 that the gain of an answer is computed from.
     */
    private Integer value = null;
    /**
     * Score difference between player and game from which this value applies.
     */
    private Integer gap = null;

    /**
     * Returns the value of the score with the largest gap that the given gap reaches, whatever the
     * order of the list. When the given gap reaches none, the first score's value is returned. An
     * empty list throws an IndexOutOfBoundsException.
     */
    public static int getValueInList(List<Score> scores, int gap) {
        // The fallback is the score at list position 0, not the one with the smallest gap.
        Score found = scores.get(0);
        Integer foundGap = null;
        for (Score score : scores) {
            // The strict > keeps the first of two equal gaps. For gaps 0, 10 and 20 and a given
            // gap of 15, 0 and then 10 match and 20 is skipped, so the 10 score wins.
            if (gap >= score.getGap() && (foundGap == null || score.getGap() > foundGap)) {
                found = score;
                foundGap = score.getGap();
            }
        }
        return found.getValue();
    }

    public Integer getGap() {
        return gap;
    }

    public Integer getValue() {
        return value;
    }

    public void setGap(Integer gap) {
        this.gap = gap;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
