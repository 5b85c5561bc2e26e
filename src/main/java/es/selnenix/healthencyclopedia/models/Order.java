/*
 * Records a purchase order: a local id, an order id string, the professional it belongs to, the
 * total and its currency code. Moshi maps these from snake_case JSON keys.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

@Keep
public class Order {

    private Integer id = null;
    /**
     * The professional id is a String here, while Professional.getId returns an Integer, so
     * matching the two needs a conversion.
     */
    @Json(name = "professional_id")
    private String professionalId = null;
    @Json(name = "order_id")
    private String orderId = null;
    /**
     * The Float total carries no currency of its own and is read together with currencyCode.
     */
    private Float total = null;
    @Json(name = "currency_code")
    private String currencyCode = null;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Integer getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProfessionalId() {
        return professionalId;
    }

    public Float getTotal() {
        return total;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProfessionalId(String professionalId) {
        this.professionalId = professionalId;
    }

    public void setTotal(Float total) {
        this.total = total;
    }
}
