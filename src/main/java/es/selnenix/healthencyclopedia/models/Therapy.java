/*
 * Holds a therapy's id and title in a null-initialized bean that @Keep shields from code
 * shrinking, with no logic beyond its getters and setters.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

@Keep
public class Therapy {

    /**
     * A String, as it is compared with TherapyRelationship's therapy id.
     */
    private String id = null;
    private String title = null;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
