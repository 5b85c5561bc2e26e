// Stand-in for Google Play services' measurement service (one per process), under the name the project's connector calls.
package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public class aw {
    private static aw instance;
    private final AppMeasurement measurement = new AppMeasurement();

    public static synchronized aw a(Context context, m params) {
        if (instance == null) {
            instance = new aw();
        }
        return instance;
    }

    // The AppMeasurement of this service
    public AppMeasurement i() {
        return measurement;
    }
}
