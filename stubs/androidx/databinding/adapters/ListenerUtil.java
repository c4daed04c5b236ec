// Stand-in for androidx.databinding.adapters.ListenerUtil (databinding-adapters, not served here):
// remembers, in a view tag, the listener a binding adapter last set on a view, so it can be
// swapped for the next.
package androidx.databinding.adapters;

import android.view.View;

public class ListenerUtil {
    /** Stores listener in view's tag listenerResourceId and returns the one stored before. */
    @SuppressWarnings("unchecked")
    public static <T> T trackListener(View view, T listener, int listenerResourceId) {
        final T oldValue = (T) view.getTag(listenerResourceId);
        view.setTag(listenerResourceId, listener);
        return oldValue;
    }

    /** The listener stored in view's tag listenerResourceId, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T getListener(View view, int listenerResourceId) {
        return (T) view.getTag(listenerResourceId);
    }
}
