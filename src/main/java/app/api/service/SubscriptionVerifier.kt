/*
 * Sends billing purchases to the server for verification and reports progress through a
 * VerificationListener. verifyPurchases turns the list into one addSubscription call per purchase
 * and merges their replies. When a call fails it retries the whole chain with growing delays, and
 * routes each reply or the final error to the callback classes. A reply carrying a subscription
 * updates the climber's stored subscription and reports verified; one without it sets the
 * purchase-processing flag in the cache and reports pending. The returned Subscription lets the
 * caller cancel the work.
 */
package app.api.service

import app.database.ApiClient
import app.database.AppDatabase
import app.grade.RxSchedulers
import com.android.billingclient.api.Purchase
import com.sollevik.sollevik.models.ApiToken
import com.sollevik.sollevik.models.gson.SubscriptionWrapper
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import timber.log.Timber

object SubscriptionVerifier {

    interface VerificationListener {
        fun onStarted()
        fun onPending()
        fun onVerified(purchases: List<Purchase>?)
        fun onError(message: String, purchases: List<Purchase>?)
    }

    fun verifyPurchases(purchases: List<Purchase>?, callbacks: VerificationListener): Subscription {
        // onStarted fires only for a non-empty list; the API token is read once here and shared by
        // every reply.
        if (purchases != null && !purchases.isEmpty())
            callbacks.onStarted()

        val token = AppDatabase.climbers.getApiToken()

        return Observable.from(purchases)
                .flatMap(SkuToSubscription)
                .retryWhen(RetryWithDelay(callbacks))
                .subscribe(
                        SubscriptionReceivedCallback(token, callbacks, purchases),
                        SubscriptionErrorCallback(callbacks, purchases))
    }

    object SkuToSubscription : Func1<Purchase, Observable<out SubscriptionWrapper>> {
        override fun call(purchase: Purchase): Observable<out SubscriptionWrapper> {
            // Only the first SKU of each purchase is sent, together with its purchase token.
            return ApiClient.getDefaultService()
                    .addSubscription(purchase.purchaseToken, purchase.skus.first())
                    .compose(RxSchedulers.applySingleSchedulers<SubscriptionWrapper>())
        }
    }

    class RetryWithDelay(private val callbacks: VerificationListener) : Func1<Observable<out Throwable>, Observable<*>> {

        public override fun call(errors: Observable<out Throwable>): Observable<*> {
            // Each error is paired with the next number from 1 to 4; counts 1 to 3 wait 3^n
            // seconds (3, 9, 27) and then resubscribe, which sends every purchase again, and from
            // the second retry on the listener gets onPending; the fourth error ends retrying with
            // an error.
            return errors
                    .zipWith(Observable.range(1, 4), RetryCountSelector)
                    .flatMap { retryCount ->
                        if (retryCount < 4) {
                            if (retryCount > 1)
                                callbacks.onPending()
                            Observable.timer(Math.pow(3.0, retryCount.toDouble()).roundToLong(), TimeUnit.SECONDS)
                        } else Observable.error(null)
                    }
        }

        object RetryCountSelector : Func2<Throwable, Int, Int> {
            override fun call(error: Throwable, integer: Int): Int {
                // The error itself is dropped; only the attempt count drives the delay.
                return integer
            }
        }
    }

    class SubscriptionErrorCallback(private val callbacks: VerificationListener, private val purchases: List<Purchase>?) : Action1<Throwable> {
        public override fun call(error: Throwable?) {
            Timber.e(error, "subscription purchase error")
            // The listener gets a fixed message and the original list, whatever the cause.
            callbacks.onError("Error occurred verifying subscription purchase.", purchases)
        }
    }

    class SubscriptionReceivedCallback(private val token: ApiToken, private val callbacks: VerificationListener, private val purchases: List<Purchase>?) : Action1<SubscriptionWrapper> {
        public override fun call(subscriptionWrapper: SubscriptionWrapper) {
            if (null != subscriptionWrapper.subscription) {
                Timber.i("subscription received, paid until: " + subscriptionWrapper.subscription["paid_until"])

                // Stored against the token's climber; this runs once per reply, so a list of
                // several purchases can call onVerified several times.
                AppDatabase.climbers.updateSubscription(token.climberId, subscriptionWrapper.subscription, null, false)

                callbacks.onVerified(purchases)
            } else {
                // Without a subscription object the purchase counts as pending, and the cache flag
                // marks it as still processing.
                val preferences = AppDatabase.cache
                preferences.setPurchaseProcessing(true)

                Timber.i("subscription waiting for verification")
                callbacks.onPending()
            }
        }
    }
}
