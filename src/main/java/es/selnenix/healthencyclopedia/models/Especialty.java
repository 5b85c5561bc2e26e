/*
 * Represents a specialty with three name forms, neutral, male and female, plus a static lookup
 * that turns a specialty id into its position in a list.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import java.util.Iterator;
import java.util.List;

@Keep
public class Especialty {

    private Integer id = null;
    private String neutral = null;
    private String male = null;
    private String female = null;

    public Especialty() {
    }

    /**
     * Fills all three forms with the one name, so a lookup of any form still returns text when
     * only one form exists.
     */
    public Especialty(Integer id, String name) {
        this.id = id;
        this.neutral = name;
        this.male = name;
        this.female = name;
    }

    /**
     * Scans only until the first element whose id equals especialtyId. For ids [4, 7, 9] and id 7
     * it returns 1, and for a null or absent id it returns 0. Every element needs a non-null id,
     * because equals is called on it.
     */
    public static Integer getIndexOf(List<Especialty> lst, Integer especialtyId) {
        Integer index = 0;
        boolean found = false;
        if (especialtyId != null) {
            for (Iterator<Especialty> iterator = lst.iterator(); iterator.hasNext() && !found; ) {
                Especialty especialty = iterator.next();
                if (especialty.getId().equals(especialtyId)) {
                    index = lst.indexOf(especialty);
                    found = true;
                }
            }
        }
        return index;
    }

    public String getFemale() {
        return female;
    }

    public Integer getId() {
        return id;
    }

    public String getMale() {
        return male;
    }

    public String getNeutral() {
        return neutral;
    }

    public void setFemale(String female) {
        this.female = female;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMale(String male) {
        this.male = male;
    }

    public void setNeutral(String neutral) {
        this.neutral = neutral;
    }

    @Override
    public String toString() {
        return neutral;
    }
}
