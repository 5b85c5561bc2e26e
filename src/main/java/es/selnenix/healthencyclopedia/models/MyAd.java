/*
 * Holds one professional's ad as a plain bean with no logic: display fields, two offer texts, a
 * featured flag, an expiration date and a balance, each with a getter and setter. Moshi maps it
 * field by field and uses the @Json names where the JSON keys differ from the Java names. @Keep
 * stops code shrinking from removing or renaming the members this reflection needs. Every field is
 * a wrapper or reference type that starts at null, so a key absent from the JSON stays null rather
 * than becoming 0 or false.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.Date;

@Keep
public class MyAd {

    private Integer id = null;
    private String title = null;
    private String name = null;
    /**
     * "male" or anything else, which counts as female.
     */
    private String sex = null;
    private String especialty = null;
    private String workplace = null;
    private String neighborhood = null;
    private String city = null;
    @Json(name = "first_offer")
    private String firstOffer = null;
    private String offer = null;
    /**
     * The JSON key is featured_ad, and the accessors drop the is prefix: getFeatured and
     * setFeatured.
     */
    @Json(name = "featured_ad")
    private Boolean isFeatured = null;
    /**
     * Moshi has no built-in adapter for java.util.Date, so reading expiration_ad needs a Date
     * adapter registered on the Moshi instance.
     */
    @Json(name = "expiration_ad")
    private Date expirationDate = null;
    private Integer balance = null;

    public Integer getBalance() {
        return balance;
    }

    public String getCity() {
        return city;
    }

    public String getEspecialty() {
        return especialty;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Boolean getFeatured() {
        return isFeatured;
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

    public String getSex() {
        return sex;
    }

    public String getTitle() {
        return title;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEspecialty(String especialty) {
        this.especialty = especialty;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setFeatured(Boolean featured) {
        isFeatured = featured;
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

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }
}
