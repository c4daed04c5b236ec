// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK,
// play-services-maps), which needs the Play services app to run. Holds the marker image: a bitmap,
// or none for the default marker (drawn as a dot of the given hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The image, or null for a default marker. (Not in the real API, which hides its content.) */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The hue of a default marker. (Not in the real API, which hides its content.) */
    public float getHue() {
        return hue;
    }
}
