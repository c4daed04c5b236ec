// Stand-in for com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException (Mapbox Maps SDK for
// Android v9), whose SDK can't run here (its native renderer doesn't load).
package com.mapbox.mapboxsdk.exceptions;

public class InvalidLatLngBoundsException extends RuntimeException {
    public InvalidLatLngBoundsException(int latLngsListSize) {
        super("Cannot create a LatLngBounds from " + latLngsListSize + " items");
    }
}
