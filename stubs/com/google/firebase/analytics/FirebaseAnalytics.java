// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics, not served
// here): one instance per app that takes events and user properties and keeps them on the device
// (logged to logcat, as the real one does in verbose mode); nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static volatile FirebaseAnalytics sInstance;

    private boolean collectionEnabled = true;
    private String userId;
    private final Map<String, String> userProperties = new HashMap<>();
    private Bundle defaultEventParameters;

    private FirebaseAnalytics() {
    }

    @NonNull
    public static FirebaseAnalytics getInstance(Context context) {
        // The stand-in keeps its events in memory and needs no context (context may be null).
        if (sInstance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (sInstance == null) {
                    sInstance = new FirebaseAnalytics();
                }
            }
        }
        return sInstance;
    }

    /** Logs the event name with its parameters (may be null). */
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        // Any name and parameters are taken as given here, whereas the real Firebase Analytics
        // checks an event name's length, characters and reserved prefixes and drops an event whose
        // name breaks them.
        if (!collectionEnabled) {
            return;
        }
        Bundle all = new Bundle();
        if (defaultEventParameters != null) {
            all.putAll(defaultEventParameters);
        }
        if (params != null) {
            all.putAll(params);
        }
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Logging event: origin=app,name=" + name + ",params=" + all);
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(@Nullable String id) {
        userId = id;
    }

    public void setUserProperty(@NonNull String name, @Nullable String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void setDefaultEventParameters(@Nullable Bundle parameters) {
        defaultEventParameters = parameters == null ? null : new Bundle(parameters);
    }

    public void resetAnalyticsData() {
        userId = null;
        userProperties.clear();
        defaultEventParameters = null;
    }
}
