// Stand-in for Google Play services' measurement start parameters, under the name the project's connector calls.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

public class m {
    public static m a(Bundle bundle) {
        return new m();
    }
}
