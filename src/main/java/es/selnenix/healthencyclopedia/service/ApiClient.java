/*
 * Builds one shared Retrofit instance at class load and hands out service proxies from it, so
 * every service uses the same HTTP client, AuthInterceptor and Moshi setup.
 */
package es.selnenix.healthencyclopedia.service;

import com.serjltt.moshi.adapters.Wrapped;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;

import es.selnenix.healthencyclopedia.util.AuthInterceptor;

import java.util.Date;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Creates a Retrofit API client.
 */
public class ApiClient {
    static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor());
    /**
     * nullSafe lets a JSON null date become a null Date instead of failing.
     */
    static final Moshi moshi = new Moshi.Builder()
        .add(Wrapped.ADAPTER_FACTORY)
        .add(Date.class, new Rfc3339DateJsonAdapter().nullSafe())
        .build();
    /**
     * The base URL comes from the medref.api.url system property when set. Scalars is registered
     * before Moshi, so String and boxed primitive bodies use it and all other types fall through
     * to Moshi.
     */
    static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
        .baseUrl(System.getProperty("medref.api.url", "https://www.medical-reference.example"))
        .client(httpClientBuilder.build())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi));
    /**
     * Built once during static initialization, so later changes to the static builders do not
     * reach this instance.
     */
    static Retrofit retrofit = retrofitBuilder.build();

    public static <S> S create(Class<S> service) {
        return retrofit.create(service);
    }
}
