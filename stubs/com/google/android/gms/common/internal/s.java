// Stand-in for Google Play services' precondition checks, under the name the project's firebase files call.
package com.google.android.gms.common.internal;

public final class s {
    private s() {
    }

    // Returns its argument, or throws NullPointerException when it is null.
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
