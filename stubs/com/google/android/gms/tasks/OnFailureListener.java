// Stand-in for Google Play services' OnFailureListener (returned by the sign-in and location stand-ins).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
