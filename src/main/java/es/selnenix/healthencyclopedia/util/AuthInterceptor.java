package es.selnenix.healthencyclopedia.util;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

/**
 * Adds the token of the signed-in Google account as X-Authorization header.
 */
public class AuthInterceptor implements u {
    @Override public ac a(u.a_2 chain) throws IOException {
        aa original = chain.a();

        final CountDownLatch latch = new CountDownLatch(1);
        GoogleSignInAccount mGoogleSignInAccount = com.google.android.gms.auth.api.signin.a_2.a(GlobalClass.getContext());

        // Without a signed-in account the request is sent unchanged.
        if(mGoogleSignInAccount != null) {
            String token = mGoogleSignInAccount.b();
            // The latch is released before await, so the await below returns at once.
            latch.countDown();

            try {
                latch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Build the new request
            aa.a_2 requestBuilder = original.e();

            // The X-Authorization header is added only when a token is present; otherwise the
            // rebuilt request carries no extra header.
            if(token != null) {
                // Add the authorization header to the request
                requestBuilder.a("X-Authorization", token);
            }
            return chain.a(requestBuilder.a());
        } else {
            return chain.a(original);
        }
    }
}
