package app.trails.sheet

import e.f.d.b0.a.j_2
import e.f.d.b0.a.n_2

/**
 * Lets a lambda act as a j_2 listener for n_2 values, passing nulls through.
 */
class ChildEventAdapter(private val callback: (annotation: n_2?) -> Unit) :
    j_2<n_2> {
    override fun a(annotation: n_2?) {
        callback(annotation)
    }
}
