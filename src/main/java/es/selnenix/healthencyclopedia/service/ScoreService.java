/*
 * Declares one Retrofit call, without parameters, that returns a list of Score objects.
 */
package es.selnenix.healthencyclopedia.service;

import es.selnenix.healthencyclopedia.models.Score;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Defines calls to scores.
 */
public interface ScoreService {
    @GET("/api/puntuaciones.json")
    Call<List<Score>> listScores();
}
