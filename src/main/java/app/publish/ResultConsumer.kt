/*
 * Wraps a function as an RxJava Action1 that passes each received PublishStatus on.
 */
package app.publish

import com.sollevik.sollevik.models.PublishStatus
import rx.functions.Action1

class ResultConsumer(private val result: (PublishStatus) -> Unit) : Action1<PublishStatus> {
    override fun call(publishStatus: PublishStatus) = result(publishStatus)
}
