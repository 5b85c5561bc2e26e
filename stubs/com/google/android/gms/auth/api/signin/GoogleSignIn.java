// Stand-in for Google Play services' sign-in (a sign-in service, not rebuilt here): remembers one account per process.
// A run/test signs in by answering the sign-in intent with RESULT_OK and
// new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "…").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "…").
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    // Succeeds and remembers the account when the answer carries "email" or "idToken"; otherwise canceled (12501).
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !(data.hasExtra(EXTRA_EMAIL) || data.hasExtra(EXTRA_ID_TOKEN))) {
            return Task.forException(new ApiException(new Status(12501)));
        }
        account = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN));
        return Task.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Ignores context; Play services reads an account it stored on the device, which survives
        // restarts.
        return account;
    }
}
