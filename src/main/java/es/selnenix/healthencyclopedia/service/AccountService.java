/*
 * Declares the Retrofit account endpoints: lookups by email sent as the account query parameter,
 * the account configuration, and creation and update of a Professional.
 */
package es.selnenix.healthencyclopedia.service;

import com.serjltt.moshi.adapters.Wrapped;

import es.selnenix.healthencyclopedia.models.Account;
import es.selnenix.healthencyclopedia.models.Config;
import es.selnenix.healthencyclopedia.models.Professional;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Defines calls to accounts.
 */
public interface AccountService {
    @GET("/api/comprobar-cuenta.json")
    Call<Account> checkAccount(@Query("account") String email);

    @GET("/api/obtener-cuenta.json")
    Call<Professional> getAccount(@Query("account") String email);

    @GET("/api/config-cuenta.json")
    Call<Config> getAccountConfig();

    @POST("/api/profesionales.json")
    Call<Professional> createProfessional(@Wrapped(path = "professional") @Body Professional professional);

    /**
     * The id fills the {id} path segment; Call<Void> discards any response body.
     */
    @PATCH("/api/profesionales/{id}.json")
    Call<Void> updateProfessional(@Path("id") Integer id,
                                  @Wrapped(path = "professional") @Body Professional professional);
}
