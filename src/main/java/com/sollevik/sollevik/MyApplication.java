/*
 * Runs once per process before any screen, storing the instance first and then setting up each
 * service in a fixed order. A system property can replace the server address at the very start.
 */
package com.sollevik.sollevik;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.firebase.FirebaseApp;
import com.mapbox.mapboxsdk.Mapbox;

import app.crag.Constants;
import app.database.AppDatabase;
import app.grade.CrashReportingTree;

import timber.log.Timber;

/**
 * The app's Application. It sets up, before any screen starts, what the rest of the code takes for
 * granted: logging, Fresco for the drawee views, the Mapbox token for the sector maps and offline
 * regions, and the database whose DAOs the code reaches through AppDatabase's static fields.
 * getInstance() serves code that has no context of its own.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from the steps below can already use getInstance.
        instance = this;

        // When set, the property replaces the base URL in Constants; otherwise the default stays.
        String server = System.getProperty("sollevik.server");
        if (server != null) Constants.ApiConfig.baseUrl = server;

        // Debuggable builds log to logcat; release builds send only errors to crash reporting.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Timber.plant(new Timber.DebugTree());
        } else {
            Timber.plant(new CrashReportingTree());
        }

        // Fresco without its native memory and transcoder, which not every device loads.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).experiment().setNativeCodeDisabled(true).build());

        // The token comes from a string resource and is set before any map view can be built.
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token));

        // Push messages (FirebaseMessaging) need the default FirebaseApp; this returns the one
        // FirebaseInitProvider made where that provider runs.
        FirebaseApp.initializeApp(this);

        // Opened once here, after the libraries, so every screen finds the DAOs in place.
        new AppDatabase(this).open();
    }
}
