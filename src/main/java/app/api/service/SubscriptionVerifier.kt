package app.api.service

import app.database.ApiClient
import app.database.UserSession
import app.grade.RxSchedulers
import com.sollevik.sollevik.models.ApiToken
import com.sollevik.sollevik.models.gson.SubscriptionWrapper
import e.a.a.a.h_2
import h.p.t
import java.util.concurrent.TimeUnit
import p.d_2
import p.k_2
import p.n.b_2
import p.n.e_2
import q.a.a

object SubscriptionVerifier {

    interface VerificationListener {
        fun onStarted()
        fun onPending()
        fun onVerified(purchases: List<h_2>?)
        fun onError(message: String, purchases: List<h_2>?)
    }

    fun verifyPurchases(purchases: List<h_2>?, callbacks: VerificationListener): k_2 {
        // onStarted fires only for a non-empty list, but the verification still runs for an empty
        // or null list.
        if (purchases != null && !purchases.isEmpty())
            callbacks.onStarted()

        // The token is read once at the start, so the saved subscription goes to the climber who
        // was signed in then.
        val token = UserSession.ascents.getApiToken()

        return d_2.o(purchases)
                .m(SkuToSubscription)
                .z(RetryWithDelay(callbacks))
                .E(
                        SubscriptionReceivedCallback(token, callbacks, purchases),
                        SubscriptionErrorCallback(callbacks, purchases))
    }

    object SkuToSubscription : p.n.d_2<h_2, d_2<out SubscriptionWrapper>> {
        override fun c(purchase: h_2): d_2<out SubscriptionWrapper> {
            return ApiClient.getDefaultService()
                    .addSubscription(purchase.c(), t.v(purchase.e()))
                    .c(RxSchedulers.applySingleSchedulers<SubscriptionWrapper>())
        }
    }

    class RetryWithDelay(private val callbacks: VerificationListener) : p.n.d_2<d_2<out Throwable>, d_2<*>> {

        public override fun c(errors: d_2<out Throwable>): d_2<*> {
            return errors
                    .S(d_2.y(1, 4), RetryCountSelector)
                    .m { retryCount ->
                        if (retryCount < 4) {
                            if (retryCount > 1)
                                callbacks.onPending()
                            d_2.K(h.v.b_2.b(Math.pow(3.0, retryCount.toDouble())), TimeUnit.SECONDS)
                        } else d_2.k(null)
                    }
        }

        object RetryCountSelector : e_2<Throwable, Int, Int> {
            override fun a(error: Throwable, integer: Int): Int {
                return integer
            }
        }
    }

    class SubscriptionErrorCallback(private val callbacks: VerificationListener, private val purchases: List<h_2>?) : b_2<Throwable> {
        public override fun c(error: Throwable) {
            a.e(error, "subscription purchase error")
            callbacks.onError("Error occurred verifying subscription purchase.", purchases)
        }
    }

    class SubscriptionReceivedCallback(private val token: ApiToken, private val callbacks: VerificationListener, private val purchases: List<h_2>?) : b_2<SubscriptionWrapper> {
        public override fun c(subscriptionWrapper: SubscriptionWrapper) {
            if (null != subscriptionWrapper.subscription) {
                a.f("subscription received, paid until: " + subscriptionWrapper.subscription["paid_until"])

                UserSession.ascents.saveSubscription(token.climberId, subscriptionWrapper.subscription, null, false)

                callbacks.onVerified(purchases)
            } else {
                // A response with no subscription means the server has not yet confirmed the
                // purchase, so the processing flag stays set for later checks.
                val preferences = UserSession.cache
                preferences.setPurchaseProcessing(true)

                a.f("subscription waiting for verification")
                callbacks.onPending()
            }
        }
    }
}
