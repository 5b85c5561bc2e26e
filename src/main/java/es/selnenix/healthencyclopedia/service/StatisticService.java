/*
 * Declares one Retrofit call returning a list of Statistic objects for an email sent as the
 * account query parameter.
 */
package es.selnenix.healthencyclopedia.service;

import es.selnenix.healthencyclopedia.models.Statistic;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Defines calls to statistics.
 */
public interface StatisticService {
    @GET("/api/estadisticas-cuenta.json")
    Call<List<Statistic>> listStatistics(@Query("account") String email);
}
