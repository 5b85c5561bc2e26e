/*
 * Dictionary entry pairing an id with its shown title and a searchable form of it; toString
 * returns the title, so views that rely on toString show it.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

@Keep
public class DictionaryTerm {

    private Integer id = null;
    private String title = null;
    /**
     * The title in lower case and without accents, which the dictionary filter searches.
     */
    private String filteredTitle = null;

    public String getFilteredTitle() {
        return filteredTitle;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setFilteredTitle(String filteredTitle) {
        this.filteredTitle = filteredTitle;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Null when no title was set.
        return title;
    }
}
