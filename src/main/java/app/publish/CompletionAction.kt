/*
 * Wraps a plain function as an RxJava Action0 to use as a completion callback.
 */
package app.publish

import rx.functions.Action0

class CompletionAction(private val onComplete: () -> Unit) : Action0 {
    override fun call() = onComplete()
}
