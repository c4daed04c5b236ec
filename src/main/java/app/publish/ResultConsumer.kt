package app.publish

import com.sollevik.sollevik.models.PublishStatus
import p.n.b_2

/**
 * Passes each received publish status to the result callback.
 */
class ResultConsumer(private val result: (PublishStatus) -> Unit) : b_2<PublishStatus> {
    override fun c(publishStatus: PublishStatus) = result(publishStatus)
}
