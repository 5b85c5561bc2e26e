/*
 * Declares Retrofit calls to list games between the min and max query values and to fetch one game
 * by its id in the path.
 */
package es.selnenix.healthencyclopedia.service;

import es.selnenix.healthencyclopedia.models.Game;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Defines calls to games.
 */
public interface GameService {
    @GET("/api/lista-juegos.json")
    Call<List<Game>> listGamesInRange(@Query("min") Integer minId,
                                      @Query("max") Integer maxId);

    @GET("/api/juegos/{id}.json")
    Call<Game> getGame(@Path("id") Integer id);
}
