/*
 * Wraps a lambda as a Mapbox map click listener; the lambda's Boolean becomes the listener's
 * return value.
 */
package app.trails.sheet

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap

class MapClickAdapter(private val callback: (LatLng: LatLng) -> Boolean) :
    MapboxMap.OnMapClickListener {
    override fun onMapClick(point: LatLng): Boolean {
        return callback(point)
    }
}
