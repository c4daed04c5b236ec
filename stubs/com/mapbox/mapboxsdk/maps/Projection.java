// Stand-in for com.mapbox.mapboxsdk.maps.Projection (Mapbox Maps SDK for Android v9), whose SDK can't
// run here (its native renderer doesn't load). Web Mercator with 512 dp tiles, as Mapbox GL, for a
// north-up camera (tilt and bearing are not drawn).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    private static double worldX(double lng, double worldSize) {
        return (lng + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(double lat, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private double worldSize(CameraPosition camera) {
        return 512.0 * map.density() * Math.pow(2.0, camera.zoom);
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double ws = worldSize(camera);
        double dx = worldX(location.getLongitude(), ws) - worldX(camera.target.getLongitude(), ws);
        if (dx > ws / 2) dx -= ws;
        if (dx < -ws / 2) dx += ws;
        double dy = worldY(location.getLatitude(), ws) - worldY(camera.target.getLatitude(), ws);
        return new PointF((float) (map.width() / 2.0 + dx), (float) (map.height() / 2.0 + dy));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double ws = worldSize(camera);
        double x = worldX(camera.target.getLongitude(), ws) + (point.x - map.width() / 2.0);
        double y = worldY(camera.target.getLatitude(), ws) + (point.y - map.height() / 2.0);
        double lng = x / ws * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / ws;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(Math.max(-90, Math.min(90, lat)), lng).wrap();
    }

    /** Metres per pixel at a latitude, at the current zoom. */
    public double getMetersPerPixelAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137.0
                / worldSize(map.getCameraPosition());
    }
}
