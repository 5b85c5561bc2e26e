/*
 * One quiz question: a title, three option texts, an optional image, an answer text, the number of
 * the correct option and a score, read from JSON with correct_choice renamed by Moshi's @Json.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

@Keep
public class Game {

    private Integer id = null;
    private String title = null;
    /**
     * Options 1 to 3 pair with radio_option_1 to radio_option_3 through the mapping in
     * GameActivity.answer.
     */
    private String option1 = null;
    private String option2 = null;
    private String option3 = null;
    /**
     * Image name without the "j_" prefix and ".jpg" suffix; empty or null when the game has none.
     */
    private String image = null;
    /**
     * Text, unlike correctChoice, which holds the option number.
     */
    private String answer = null;
    /**
     * Number of the correct option, 1 to 3.
     */
    @Json(name = "correct_choice")
    private Integer correctChoice = null;
    /**
     * Null when the JSON has no score.
     */
    private Integer score = null;

    public String getAnswer() {
        return answer;
    }

    public Integer getCorrectChoice() {
        return correctChoice;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public Integer getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCorrectChoice(Integer correctChoice) {
        this.correctChoice = correctChoice;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
