/*
 * Adapts a plain callback to Mapbox's map-ready callback, passing the ready map through.
 */
package app.common.callbacks

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback

class CallbackAdapter(private val callback: (Any?) -> Unit) : OnMapReadyCallback {
    override fun onMapReady(result: MapboxMap) = callback(result)
}
