// Stand-in for Firebase's data collection default change event payload (under the name the project's connector calls).
package com.google.firebase;

public class a_2 {
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
