/*
 * Declares one Retrofit call that fetches a MyAlert, sending its Integer argument as the id query
 * parameter.
 */
package es.selnenix.healthencyclopedia.service;

import es.selnenix.healthencyclopedia.models.MyAlert;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Defines calls to alerts.
 */
public interface AlertService {
    @GET("/api/ver-alertas.json")
    Call<MyAlert> getAlert(@Query("id") Integer adId);
}
