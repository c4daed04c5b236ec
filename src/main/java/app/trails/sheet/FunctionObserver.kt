/*
 * Lets a lambda observe LiveData by forwarding each changed, nullable value.
 */
package app.trails.sheet

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function: (T?) -> Unit) : Observer<T> {
    override fun onChanged(t: T?) {
        function(t)
    }
}
