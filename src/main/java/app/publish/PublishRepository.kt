package app.publish

import app.database.ApiClient
import app.grade.RxSchedulers
import com.sollevik.sollevik.models.PublishStatus
import p.n.b_2
import java.util.concurrent.TimeUnit

object PublishRepository {

    /**
     * Fetches the publish status of a batch once, after a one-second delay; callers poll by
     * calling again.
     */
    fun pollPublishStatus(batchId: Int, result: (PublishStatus) -> Unit, onError: (String) -> Unit) {
        ApiClient.getDefaultService().getPublishStatus(batchId)
                .c(RxSchedulers.applySingleSchedulers())
                .h(1L, TimeUnit.SECONDS, p.l.b.a.b())
                .E(ResultConsumer(result), PublishErrorConsumer(onError))
    }

    /**
     * Asks for a review of the batch, then calls onComplete, or onError with the error message.
     */
    fun requestReviewAndNotify(batchId: Int, onComplete: () -> Unit, onError: (String) -> Unit) {
        ApiClient.getDefaultService().requestReview(batchId)
                .a(RxSchedulers.applyObservableSchedulers())
                .g(CompletionAction(onComplete), PublishReviewErrorConsumer(onError))
    }

    /**
     * Logs the error, then passes its localized message to onError.
     */
    class PublishErrorConsumer(private val onError: (String) -> Unit) : b_2<Throwable> {
        override fun c(throwable: Throwable) {
            q.a.a.d(throwable)
            onError(throwable.localizedMessage)
        }
    }

    class PublishReviewErrorConsumer(private val onError: (String) -> Unit) : b_2<Throwable> {
        override fun c(throwable: Throwable) {
            q.a.a.d(throwable)
            onError(throwable.localizedMessage)
        }
    }
}
