/*
 * Refreshes the map after a camera animation: ActivityMap.onCameraChanged runs whether the
 * animation finishes or is cancelled, so an interrupted move still triggers the update.
 */
package app.mapui;

import com.sollevik.sollevik.mainmap.ActivityMap;

import com.google.android.gms.maps.GoogleMap;

public class MapRefreshListener implements GoogleMap.CancelableCallback
{
    public final ActivityMap map;

    public MapRefreshListener(ActivityMap map)
    {
        this.map = map;
    }

    @Override
    public void onFinish()
    {
        ActivityMap.onCameraChanged(map);
    }

    @Override
    public void onCancel()
    {
        ActivityMap.onCameraChanged(map);
    }
}
