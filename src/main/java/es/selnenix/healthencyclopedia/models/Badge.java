/*
 * Holds a badge's drawable id and description, both null until set.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

@Keep
public class Badge {

    /**
     * Drawable resource id; 0 when no drawable was found.
     */
    private Integer icon = null;
    private String description = null;

    public String getDescription() {
        return description;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }
}
