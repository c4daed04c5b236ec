package app.grade;

import android.util.Log;

import e.e.b.l.c_2;

import q.a.a;

/**
 * Logging tree that forwards only error-or-higher entries carrying a throwable to crash reporting;
 * everything else is dropped.
 */
public class CrashReportingTree extends a.b_2 {

    @Override
    public void l(int priority, String tag, String message, Throwable throwable) {
        if (priority >= Log.ERROR && throwable != null) {
            c_2 crashlytics = c_2.a();
            crashlytics.c(throwable);
        }
    }
}
