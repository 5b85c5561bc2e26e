/*
 * Declares one Retrofit call, with no parameters, that returns a list of Offer objects.
 */
package es.selnenix.healthencyclopedia.service;

import es.selnenix.healthencyclopedia.models.Offer;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Defines calls to offers.
 */
public interface OfferService {
    @GET("/api/ofertas-demo.json")
    Call<List<Offer>> listOffers();
}
