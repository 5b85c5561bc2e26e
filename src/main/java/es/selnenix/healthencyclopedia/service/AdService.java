/*
 * Declares Retrofit ad endpoints: nearby listings by latitude and longitude, single ads by id, and
 * a batch fetch by a list of ids.
 */
package es.selnenix.healthencyclopedia.service;

import es.selnenix.healthencyclopedia.models.Ad;
import es.selnenix.healthencyclopedia.models.AdMinimal;
import es.selnenix.healthencyclopedia.models.MyAd;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Defines ad calls.
 */
public interface AdService {
    /**
     * Retrofit leaves out a query parameter whose value is null, so a null coordinate or limit is
     * simply not sent.
     */
    @GET("/api/listado-anuncios.json")
    Call<List<AdMinimal>> listNearbyAds(@Query("lat") Double latitude,
                                        @Query("lng") Double longitude);

    @GET("/api/mostrar-anuncio.json")
    Call<List<MyAd>> listNearbyMyAds(@Query("lat") Double latitude,
                                     @Query("lng") Double longitude,
                                     @Query("limit") Integer limit);

    @GET("/api/ver-anuncio.json")
    Call<MyAd> getMyAd(@Query("id") Integer adId);

    @GET("/api/obtener-anuncio.json")
    Call<Ad> getAd(@Query("id") Integer adId,
                   @Query("count") Boolean count);

    /**
     * A list query value repeats the parameter once per element, so ids 4 and 9 give
     * ids[]=4&ids[]=9.
     */
    @GET("/api/lote-anuncios.json")
    Call<List<MyAd>> getAdsByIds(@Query("ids[]") ArrayList<Integer> adIds);
}
