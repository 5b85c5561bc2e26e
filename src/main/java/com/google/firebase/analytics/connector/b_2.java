/*
 * Builds one process-wide measurement connector around an AppMeasurement, created lazily with
 * double-checked locking on the class object. When firebaseApp.f() is true, the factory puts the
 * current firebaseApp.e() value into the creation bundle. It also registers a handler for
 * com.google.firebase.a_2 events, so later values reach the same AppMeasurement through
 * a(boolean).
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.aw;
import com.google.android.gms.measurement.internal.m;
import com.google.firebase.a.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 implements a_2 {
    /**
     * Volatile so that a thread skipping the lock still sees a fully constructed connector once
     * the reference is non-null.
     */
    private static volatile a_2 instance;
    private final AppMeasurement appMeasurement;
    final Map<String, Object> a;

    private b_2(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.a = new ConcurrentHashMap();
    }

    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK"})
    public static a_2 a(com.google.firebase.b_2 firebaseApp, Context context, d subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Checked once without the lock as the fast path and again inside it, so only the first
        // caller to win the lock creates the instance.
        if (instance == null) {
            synchronized (b_2.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.f()) {
                        // Forward later changes of the data collection default to the measurement instance
                        subscriber.a(com.google.firebase.a_2.class, Runnable::run, event -> {
                            // The executor is Runnable::run, so this handler runs on the
                            // publishing thread. It then takes the same class lock that guards
                            // creation.
                            boolean enabled = event.getPayload().a;
                            synchronized (b_2.class) {
                                ((b_2) instance).appMeasurement.a(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.e());
                    }

                    AppMeasurement appMeasurement = aw.a(context, m.a(bundle)).i();

                    instance = new b_2(appMeasurement);
                }
            }
        }
        return instance;
    }
}
