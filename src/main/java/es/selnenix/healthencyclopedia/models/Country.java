/*
 * A country id and name, with toString returning the name for views that show it, and a lookup
 * from id to list position.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import java.util.Iterator;
import java.util.List;

@Keep
public class Country {

    private Integer id = null;
    private String name = null;

    public Country(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns 0 when id is null or when nothing matches, the same as a match at position 0. A
     * Country with a null id throws a NullPointerException.
     */
    public static Integer getIndexOf(List<Country> lst, Integer id) {
        // For ids [5, 9], id 9 gives 1 and id 7 gives 0.
        Integer index = 0;
        boolean found = false;
        if (id != null) {
            for (Iterator<Country> iterator = lst.iterator(); iterator.hasNext() && !found; ) {
                Country country = iterator.next();
                if (country.getId().equals(id)) {
                    // indexOf searches again using equals, which Country does not override, so it
                    // finds this same object.
                    index = lst.indexOf(country);
                    found = true;
                }
            }
        }
        return index;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
