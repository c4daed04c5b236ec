// Stand-in for com.mapbox.mapboxsdk.location.modes.RenderMode (Mapbox Maps SDK for Android v9), whose
// SDK can't run here (its native renderer doesn't load).
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int NORMAL = 0x00000012;
    public static final int COMPASS = 0x00000004;
    public static final int GPS = 0x00000008;

    private RenderMode() {
    }
}
