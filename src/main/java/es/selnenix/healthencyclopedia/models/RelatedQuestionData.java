/*
 * Pairs a name with a list of RelatedQuestion entries. Both start null, so a caller must check the
 * list before iterating it.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class RelatedQuestionData {

    private String name = null;
    private List<RelatedQuestion> list = null;

    public List<RelatedQuestion> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setList(List<RelatedQuestion> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }
}
