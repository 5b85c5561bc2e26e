/*
 * Declares one Retrofit call returning the list of Therapy objects for an Integer id placed in the
 * path.
 */
package es.selnenix.healthencyclopedia.service;

import es.selnenix.healthencyclopedia.models.Therapy;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Defines calls to therapies.
 */
public interface TherapyService {
    @GET("/api/tecnicas-relacionadas/{id}.json")
    Call<List<Therapy>> listRelatedTherapies(@Path("id") Integer id);
}
