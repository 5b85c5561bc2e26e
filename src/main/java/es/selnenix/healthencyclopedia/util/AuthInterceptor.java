/*
 * Adds the ID token of the last Google account signed in on the application context as an
 * X-Authorization header to each outgoing OkHttp request. When no account is signed in, the
 * request goes on unchanged.
 */
package es.selnenix.healthencyclopedia.util;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the token of the signed-in Google account as X-Authorization header.
 */
public class AuthInterceptor implements Interceptor {
    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        final CountDownLatch latch = new CountDownLatch(1);
        GoogleSignInAccount signedInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(GlobalClass.getContext());

        // An account whose ID token is null still gets a rebuilt request, only without the header.
        if(signedInAccount != null) {
            String token = signedInAccount.getIdToken();
            latch.countDown();

            try {
                // The latch was already counted down just above, so this await returns at once
                // instead of waiting up to 30 seconds.
                latch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Build the new request
            Request.Builder requestBuilder = original.newBuilder();

            if(token != null) {
                // Add the authorization header to the request
                requestBuilder.addHeader("X-Authorization", token);
            }
            return chain.proceed(requestBuilder.build());
        } else {
            return chain.proceed(original);
        }
    }
}
