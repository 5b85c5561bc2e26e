/*
 * Holds an ad's alert data: its id, first and current offer text, balance, featured flag and
 * expiry date. Moshi reads the snake_case keys given in the @Json annotations.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.Date;

@Keep
public class MyAlert {

    private Integer id = null;
    @Json(name = "first_offer")
    private String firstOffer = null;
    private String offer = null;
    private Integer balance = null;
    /**
     * The field is named isFeatured but maps to the key featured_ad, and its accessors are
     * getFeatured and setFeatured. As a Boolean it may be null, and unboxing it in a condition
     * then throws.
     */
    @Json(name = "featured_ad")
    private Boolean isFeatured = null;
    @Json(name = "expiration_ad")
    private Date expirationDate = null;

    public Integer getBalance() {
        return balance;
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

    public String getOffer() {
        return offer;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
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

    public void setOffer(String offer) {
        this.offer = offer;
    }
}
