// Stand-in for Firebase's analytics connector interface, under the name the project's connector implements.
package com.google.firebase.analytics.connector;

/**
 * Declares no methods, unlike Firebase's connector interface.
 */
public interface a_2 {
}
