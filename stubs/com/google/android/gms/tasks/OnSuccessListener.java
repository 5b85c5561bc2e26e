// Stand-in for Google Play services' OnSuccessListener (returned by the sign-in and location stand-ins).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
