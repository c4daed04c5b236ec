/*
 * Adapts a lambda to Mapbox's annotation click listener for Symbol, forwarding the clicked symbol
 * unchanged, including null.
 */
package app.trails.sheet

import com.mapbox.mapboxsdk.plugins.annotation.OnAnnotationClickListener
import com.mapbox.mapboxsdk.plugins.annotation.Symbol

class ChildEventAdapter(private val callback: (annotation: Symbol?) -> Unit) :
    OnAnnotationClickListener<Symbol> {
    override fun onAnnotationClick(annotation: Symbol?) {
        callback(annotation)
    }
}
