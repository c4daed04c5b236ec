// Stand-in for androidx.databinding.adapters.ViewBindingAdapter (databinding-adapters, not served
// here): android:background.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.databinding.BindingAdapter;

/**
 * The library class also binds padding and click listeners.
 */
public class ViewBindingAdapter {
    @BindingAdapter("android:background")
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
