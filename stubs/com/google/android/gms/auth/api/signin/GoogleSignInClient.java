// Stand-in for Google Play services' sign-in client (a sign-in service, not rebuilt here): answers from GoogleSignIn's remembered account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    // Fails with SIGN_IN_REQUIRED (4) when nobody is signed in.
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.account;
        return account != null ? Task.forResult(account) : Task.<GoogleSignInAccount>forException(new ApiException(new Status(4)));
    }

    public Intent getSignInIntent() {
        // Carries only an action; the real client's intent opens the Play services sign-in screen.
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.account = null;
        return Task.forResult(null);
    }
}
