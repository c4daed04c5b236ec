/*
 * Wraps the two publish API calls, status polling and review request, in RxJava and turns their
 * outcomes into plain callbacks. Work runs on the schedulers that RxSchedulers applies. Every
 * error is logged with Timber and then passed on as its localized message text.
 */
package app.publish

import app.database.ApiClient
import app.grade.RxSchedulers
import com.sollevik.sollevik.models.PublishStatus
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import timber.log.Timber
import java.util.concurrent.TimeUnit

object PublishRepository {

    /**
     * Makes a single status request for the batch; a successful result is delivered one second
     * later on the main thread, so a caller repeating this gets about one poll per second plus
     * request time.
     */
    fun pollPublishStatus(batchId: Int, result: (PublishStatus) -> Unit, onError: (String) -> Unit) {
        ApiClient.getDefaultService().getPublishStatus(batchId)
                .compose(RxSchedulers.applySingleSchedulers())
                .delay(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(ResultConsumer(result), PublishErrorConsumer(onError))
    }

    /**
     * Asks the server to review the batch; onComplete runs when the Completable finishes without
     * error.
     */
    fun requestReviewAndNotify(batchId: Int, onComplete: () -> Unit, onError: (String) -> Unit) {
        ApiClient.getDefaultService().requestReview(batchId)
                .compose(RxSchedulers.applyCompletableSchedulers())
                .subscribe(CompletionAction(onComplete), PublishReviewErrorConsumer(onError))
    }

    class PublishErrorConsumer(private val onError: (String) -> Unit) : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Timber.e(throwable)
            onError(throwable.localizedMessage)
        }
    }

    class PublishReviewErrorConsumer(private val onError: (String) -> Unit) : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Timber.e(throwable)
            onError(throwable.localizedMessage)
        }
    }
}
