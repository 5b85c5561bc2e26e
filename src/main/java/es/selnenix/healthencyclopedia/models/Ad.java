/*
 * Data holder for an ad's details, filled from JSON by field name, with first_offer mapped to
 * firstOffer through Moshi's @Json. Every field is boxed or a string and starts null, so a key
 * missing from the JSON stays null.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

/**
 * An ad as the details screen shows it. Bookmarked ads keep only id, name and especialty.
 */
@Keep
public class Ad {

    /**
     * Boxed, so an ad without id stays null instead of 0.
     */
    private Integer id = null;
    private String title = null;
    private String name = null;
    /**
     * Named as the JSON key; renaming it would break the mapping, since only firstOffer carries an
     * explicit name.
     */
    private String especialty = null;
    private String workplace = null;
    private String address = null;
    private String neighborhood = null;
    private String city = null;
    private String phone = null;
    private String web = null;
    /**
     * The JSON key is snake case, unlike the field, so the name is given here; the field can be
     * renamed without changing the mapping.
     */
    @Json(name = "first_offer")
    private String firstOffer = null;
    private String offer = null;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getEspecialty() {
        return especialty;
    }

    public String getFirstOffer() {
        return firstOffer;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getOffer() {
        return offer;
    }

    public String getPhone() {
        return phone;
    }

    public String getTitle() {
        return title;
    }

    public String getWeb() {
        return web;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEspecialty(String especialty) {
        this.especialty = especialty;
    }

    public void setFirstOffer(String firstOffer) {
        this.firstOffer = firstOffer;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }
}
