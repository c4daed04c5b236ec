// Stand-in for com.mapbox.mapboxsdk.geometry.LatLngBounds (Mapbox Maps SDK for Android v9), whose SDK
// can't run here (its native renderer doesn't load). A lat/lng rectangle with the real class's
// builder (at least two points) and arithmetic.
package com.mapbox.mapboxsdk.geometry;

import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the library's world, union and intersect helpers.
 */
public class LatLngBounds {
    private final double latitudeNorth;
    private final double latitudeSouth;
    private final double longitudeEast;
    private final double longitudeWest;

    LatLngBounds(double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
        this.latitudeNorth = northLatitude;
        this.longitudeEast = eastLongitude;
        this.latitudeSouth = southLatitude;
        this.longitudeWest = westLongitude;
    }

    /**
     * Only the north-south order is checked, while the library's from also throws
     * IllegalArgumentException for NaN or infinite values and for latitudes outside -90 to 90.
     */
    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        if (latNorth < latSouth) {
            throw new IllegalArgumentException("latNorth cannot be less than latSouth");
        }
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public LatLng getCenter() {
        double lng = (longitudeEast + longitudeWest) / 2;
        if (longitudeWest > longitudeEast) {
            lng += 180; // crosses the antimeridian
            if (lng > 180) lng -= 360;
        }
        return new LatLng((latitudeNorth + latitudeSouth) / 2, lng);
    }

    public double getLatNorth() {
        return latitudeNorth;
    }

    public double getLatSouth() {
        return latitudeSouth;
    }

    public double getLonEast() {
        return longitudeEast;
    }

    public double getLonWest() {
        return longitudeWest;
    }

    public LatLng getSouthWest() {
        return new LatLng(latitudeSouth, longitudeWest);
    }

    public LatLng getNorthEast() {
        return new LatLng(latitudeNorth, longitudeEast);
    }

    public double getLatitudeSpan() {
        return Math.abs(latitudeNorth - latitudeSouth);
    }

    public double getLongitudeSpan() {
        double span = Math.abs(longitudeEast - longitudeWest);
        return longitudeEast >= longitudeWest ? span : 360 - span;
    }

    public boolean contains(LatLng latLng) {
        double lat = latLng.getLatitude();
        double lng = latLng.getLongitude();
        boolean latIn = lat <= latitudeNorth && lat >= latitudeSouth;
        boolean lngIn = longitudeWest <= longitudeEast
                ? lng >= longitudeWest && lng <= longitudeEast
                : lng >= longitudeWest || lng <= longitudeEast;
        return latIn && lngIn;
    }

    public LatLngBounds include(LatLng latLng) {
        return new Builder().include(getNorthEast()).include(getSouthWest()).include(latLng).build();
    }

    static LatLngBounds fromLatLngs(List<? extends LatLng> latLngs) {
        double minLat = 90;
        double minLon = Double.MAX_VALUE;
        double maxLat = -90;
        double maxLon = -Double.MAX_VALUE;
        for (LatLng gp : latLngs) {
            minLat = Math.min(minLat, gp.getLatitude());
            minLon = Math.min(minLon, gp.getLongitude());
            maxLat = Math.max(maxLat, gp.getLatitude());
            maxLon = Math.max(maxLon, gp.getLongitude());
        }
        return new LatLngBounds(maxLat, maxLon, minLat, minLon);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLngBounds)) return false;
        LatLngBounds other = (LatLngBounds) o;
        return latitudeNorth == other.latitudeNorth && latitudeSouth == other.latitudeSouth
                && longitudeEast == other.longitudeEast && longitudeWest == other.longitudeWest;
    }

    @Override
    public int hashCode() {
        return (int) ((latitudeNorth + 90) + ((latitudeSouth + 90) * 1000)
                + ((longitudeEast + 180) * 1000000) + ((longitudeWest + 180) * 1000000000));
    }

    @Override
    public String toString() {
        return "N:" + latitudeNorth + "; E:" + longitudeEast + "; S:" + latitudeSouth + "; W:" + longitudeWest;
    }

    public static final class Builder {
        private final List<LatLng> latLngList = new ArrayList<>();

        public Builder() {
        }

        public LatLngBounds build() {
            if (latLngList.size() < 2) {
                throw new InvalidLatLngBoundsException(latLngList.size());
            }
            return LatLngBounds.fromLatLngs(latLngList);
        }

        public Builder includes(List<LatLng> latLngs) {
            latLngList.addAll(latLngs);
            return this;
        }

        public Builder include(LatLng latLng) {
            latLngList.add(latLng);
            return this;
        }
    }
}
