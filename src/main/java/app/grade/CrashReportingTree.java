/*
 * Timber tree that sends only error-or-higher log calls carrying a throwable to Firebase
 * Crashlytics, dropping everything else.
 */
package app.grade;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class CrashReportingTree extends Timber.Tree {

    @Override
    public void log(int priority, String tag, String message, Throwable throwable) {
        if (priority >= Log.ERROR && throwable != null) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(throwable);
        }
    }
}
