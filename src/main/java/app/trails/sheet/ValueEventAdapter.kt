package app.trails.sheet

import e.f.d.b0.a.f_2
import e.f.d.b0.a.j_2

/**
 * Lets a lambda act as a j_2 listener for f_2 values, passing nulls through.
 */
class ValueEventAdapter(private val callback: (annotation: f_2?) -> Unit) :
    j_2<f_2> {
    override fun a(annotation: f_2?) {
        callback(annotation)
    }
}
