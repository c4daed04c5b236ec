package app.mapui;

import com.sollevik.sollevik.mainmap.ActivityMap;

import e.e.a.c.m.c_2;

/**
 * Both camera callbacks lead to the same refresh.
 */
public class MapRefreshListener implements c_2.a
{
    public final ActivityMap map;

    public MapRefreshListener(ActivityMap map)
    {
        this.map = map;
    }

    @Override
    public void a()
    {
        ActivityMap.onCameraChanged(map);
    }

    @Override
    public void b()
    {
        ActivityMap.onCameraChanged(map);
    }
}
