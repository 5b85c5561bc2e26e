// Stand-in for Firebase's app object (FirebaseApp, under the name the project's connector calls).
package com.google.firebase;

public class b_2 {
    private final boolean defaultApp;
    private final boolean dataCollectionDefaultEnabled;

    /**
     * Both flags are fixed here, while the real app object comes from initializeApp.
     */
    public b_2(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.defaultApp = defaultApp;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    // Data collection default enabled
    public boolean e() {
        return dataCollectionDefaultEnabled;
    }

    // Is the default app
    public boolean f() {
        return defaultApp;
    }
}
