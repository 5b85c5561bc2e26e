/*
 * Groups three lists, specialties, titles and countries, into one object. Each list starts null
 * and stays null unless it is set, so callers must check for null before iterating.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Config {

    /**
     * Especialty.getIndexOf and Title.getIndexOf scan lists of this shape to turn an id into a
     * list position.
     */
    private List<Especialty> especialties = null;
    private List<Title> titles = null;
    private List<Country> countries = null;

    public List<Country> getCountries() {
        return countries;
    }

    public List<Especialty> getEspecialties() {
        return especialties;
    }

    public List<Title> getTitles() {
        return titles;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public void setEspecialties(List<Especialty> especialties) {
        this.especialties = especialties;
    }

    public void setTitles(List<Title> titles) {
        this.titles = titles;
    }
}
