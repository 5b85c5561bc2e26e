// Stand-in for Google Play services' OnCompleteListener (returned by the sign-in and location stand-ins).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
