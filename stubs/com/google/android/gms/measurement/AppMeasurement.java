// Stand-in for Google Play services' AppMeasurement (not served here): only the enabled switch, logged to Logcat.
package com.google.android.gms.measurement;

import android.util.Log;

public class AppMeasurement {
    // Set measurement enabled
    public void a(boolean enabled) {
        Log.i("AppMeasurement", "measurement enabled " + enabled);
    }
}
