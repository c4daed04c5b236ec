// Stand-in for com.mapbox.mapboxsdk.Mapbox (Mapbox Maps SDK for Android v9), whose SDK can't run here
// (its native renderer doesn't load). Holds the application context and access token.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;

    private final Context context;
    private String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        } else {
            instance.accessToken = accessToken;
        }
        return instance;
    }

    /**
     * Gives null before getInstance has run, while the library throws MapboxConfigurationException
     * here, as it does in getApplicationContext.
     */
    public static String getAccessToken() {
        return instance != null ? instance.accessToken : null;
    }

    public static Context getApplicationContext() {
        return instance != null ? instance.context : null;
    }

    public static boolean hasInstance() {
        return instance != null;
    }
}
