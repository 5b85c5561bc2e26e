/*
 * Declares one Retrofit call that fetches a Currency for the Integer id placed in the paises path
 * segment.
 */
package es.selnenix.healthencyclopedia.service;

import es.selnenix.healthencyclopedia.models.Currency;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Defines calls to currencies.
 */
public interface CurrencyService {
    @GET("/api/paises/{id}.json")
    Call<Currency> getCountry(@Path("id") Integer id);
}
