/*
 * Holds one payment's order id, total and date, all as plain Strings, so nothing here parses the
 * amount or the date. Callers that compute with or sort these values must convert them first.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

@Keep
public class Payment {

    private String orderId = null;
    private String total = null;
    private String date = null;

    public String getDate() {
        return date;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTotal() {
        return total;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
