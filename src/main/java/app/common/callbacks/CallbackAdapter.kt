package app.common.callbacks

import e.f.d.x.l_2
import e.f.d.x.p_2

/**
 * Forwards each result to the given callback unchanged.
 */
class CallbackAdapter(private val callback: (Any?) -> Unit) : p_2 {
    override fun j(result: l_2) = callback(result)
}
