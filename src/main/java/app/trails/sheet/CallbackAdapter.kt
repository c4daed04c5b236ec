/*
 * Wraps a lambda as a Mapbox OnMapReadyCallback and passes the ready map straight to it.
 */
package app.trails.sheet

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback

class CallbackAdapter(private val callback: (map: MapboxMap) -> Unit) : OnMapReadyCallback {
    override fun onMapReady(map: MapboxMap) {
        callback(map)
    }
}
