/*
 * Turns a view click into a callback call carrying a position fixed at construction, so one
 * callback can serve many views, with each listener reporting its own stored position and the
 * clicked view.
 */
package app.ui.click;

import android.view.View;

public final class ViewClickListener
                implements View.OnClickListener
{
    public interface ClickCallback
    {
        void onItemClick(int position, View view);
    }

    public final ClickCallback callback;
    public final int position;

    public ViewClickListener(ClickCallback callback, int position)
    {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        callback.onItemClick(position, view);
    }
}
