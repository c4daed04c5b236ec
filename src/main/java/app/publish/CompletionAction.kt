package app.publish

import p.n.a

/**
 * Adapts a Kotlin lambda to the completion callback.
 */
class CompletionAction(private val onComplete: () -> Unit) : a {
    override fun call() = onComplete()
}
