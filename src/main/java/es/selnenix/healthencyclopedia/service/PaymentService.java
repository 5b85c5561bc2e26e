/*
 * Declares Retrofit calls to post an Order, which @Wrapped sends nested under a payment key, and
 * to list payments for an email sent as the account query parameter.
 */
package es.selnenix.healthencyclopedia.service;

import com.serjltt.moshi.adapters.Wrapped;

import es.selnenix.healthencyclopedia.models.Order;
import es.selnenix.healthencyclopedia.models.Payment;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Defines calls to payments.
 */
public interface PaymentService {
    @POST("/api/pagos.json")
    Call<Order> createPayment(@Wrapped(path = "payment") @Body Order payment);

    @GET("/api/ver-pagos.json")
    Call<List<Payment>> listPayments(@Query("account") String email);
}
