package app.trails.sheet

import com.mapbox.mapboxsdk.plugins.annotation.Line
import com.mapbox.mapboxsdk.plugins.annotation.OnAnnotationClickListener

/**
 * Lets a lambda act as a j_2 listener for f_2 values, passing nulls through.
 */
class ValueEventAdapter(private val callback: (annotation: Line?) -> Unit) :
    OnAnnotationClickListener<Line> {
    override fun onAnnotationClick(annotation: Line?) {
        callback(annotation)
    }
}
