/*
 * Describes one country's currency with two prices, a recharge price and a per-click price, each
 * held both as a number and as ready-made display text.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

@Keep
public class Currency {

    /**
     * All fields are boxed and start null, so an absent value reads back as null rather than zero,
     * and unboxing it throws.
     */
    private Integer id = null;
    private String country = null;
    private String currencyCode = null;

    /**
     * Each price is a pair: the Float is for arithmetic and the String is for display. Nothing
     * here derives one from the other, so setting only the Float leaves the old text in place.
     */
    private Float priceForRecharge = null;
    private String priceForRechargeFormat = null;
    private Float priceForClick = null;
    private String priceForClickFormat = null;

    public String getCountry() {
        return country;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Integer getId() {
        return id;
    }

    public Float getPriceForClick() {
        return priceForClick;
    }

    public String getPriceForClickFormat() {
        return priceForClickFormat;
    }

    public Float getPriceForRecharge() {
        return priceForRecharge;
    }

    public String getPriceForRechargeFormat() {
        return priceForRechargeFormat;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPriceForClick(Float priceForClick) {
        this.priceForClick = priceForClick;
    }

    public void setPriceForClickFormat(String priceForClickFormat) {
        this.priceForClickFormat = priceForClickFormat;
    }

    public void setPriceForRecharge(Float priceForRecharge) {
        this.priceForRecharge = priceForRecharge;
    }

    public void setPriceForRechargeFormat(String priceForRechargeFormat) {
        this.priceForRechargeFormat = priceForRechargeFormat;
    }
}
