package app.trails.sheet

import com.mapbox.mapboxsdk.plugins.annotation.Line
import com.mapbox.mapboxsdk.plugins.annotation.OnAnnotationClickListener

/**
 * Lets a lambda act as an OnAnnotationClickListener for Line values, passing nulls through.
 */
class ValueEventAdapter(private val callback: (annotation: Line?) -> Unit) :
    OnAnnotationClickListener<Line> {
    override fun onAnnotationClick(annotation: Line?) {
        callback(annotation)
    }
}
