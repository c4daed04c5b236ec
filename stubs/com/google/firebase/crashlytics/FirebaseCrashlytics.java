// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics, not
// served here): one instance per app that takes non-fatal exceptions and keeps them on the device
// (logged to logcat); nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static volatile FirebaseCrashlytics sInstance;

    private final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<>());

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            synchronized (FirebaseCrashlytics.class) {
                if (sInstance == null) sInstance = new FirebaseCrashlytics();
            }
        }
        return sInstance;
    }

    /** Records a non-fatal exception; a null throwable is ignored, as the real one does. */
    public void recordException(@NonNull Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        recorded.add(throwable);
        Log.e(TAG, "Non-fatal exception recorded", throwable);
    }
}
