/*
 * Holds a related question's id, title and answer in a plain bean whose fields stay null until
 * set; @Keep stops code shrinking from removing or renaming it.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

@Keep
public class RelatedQuestion {

    private Integer id = null;
    private String title = null;
    private String answer = null;

    public String getAnswer() {
        return answer;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
