/*
 * Runs the subscription store screen: it checks the stored subscription status, connects to Google
 * Play Billing, loads the monthly and yearly products, and drives purchase, verification and
 * acknowledgement. onCreate shows StoreFragment and builds the BillingClient only after
 * SubscriptionManager answers. A successful connection queries purchase history and then product
 * details. Purchases from onPurchasesUpdated or checkSubscriptionPurchases go to
 * SubscriptionVerifier, whose listener swaps the visible fragment and acknowledges a purchased
 * first purchase. The public flags are written only here, and most steps end by replacing the
 * fragment in R.id.container.
 */
package com.sollevik.sollevik.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.sollevik.sollevik.R
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import app.api.service.SubscriptionManager
import app.api.service.SubscriptionVerifier
import app.store.fragments.ActivatingPremiumFragment
import app.store.fragments.PremiumActivatedFragment
import app.store.fragments.StoreFragment
import app.store.fragments.SubscriptionFailedFragment

import rx.Subscription
import timber.log.Timber

class ActivityStore : AppCompatActivityLokalised(), PurchasesUpdatedListener {
    /**
     * This is set only in the product-query callback. Reading it before that callback runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var skuDetailsListFragment: List<SkuDetails>
        private set
    /**
     * Holds the latest verification started through SubscriptionVerifier so onDestroy can
     * unsubscribe it. A newer verification overwrites it.
     */
    private var subscription: Subscription? = null
    var purchased: Boolean = false
        private set
    var skuDetailsLoaded: Boolean = false
        private set
    private var billingClient: BillingClient? = null
    /**
     * True between a successful setup and a disconnect. runWhenBillingReady checks it to decide
     * whether to reconnect first.
     */
    private var billingReady: Boolean = false
    var subsQueryStarted: Boolean = false
        private set
    var noPurchasesFound: Boolean = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Firebase.analytics.logEvent("open_store", null)
        setContentView(R.layout.activity_store)
        showFragment(StoreFragment())
        // The billing client is built once the status call answers, whatever the result holds.
        SubscriptionManager.loadSubscriptionStatus(object : SubscriptionManager.SubscriptionCallback {
            override fun onResult(result: Triple<Int?, Boolean, Boolean>) {
                val body = result.first
                if (body != null) {
                    val tier = body
                }
                connectBillingClient()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Local copies let the nullable fields be smart-cast. The client is only ended when it
        // reports isReady.
        val client = billingClient
        if (client != null && client.isReady) {
            billingClient?.endConnection()
            billingClient = null
        }

        val sub = subscription
        if (sub != null && !sub.isUnsubscribed) {
            subscription?.unsubscribe()
        }
    }

    /**
     * setListener(this) routes purchase results to onPurchasesUpdated. enablePendingPurchases is
     * called before build, as the library requires.
     */
    private fun connectBillingClient() {
        val builder = BillingClient.newBuilder(applicationContext)
        builder.setListener(this)
        builder.enablePendingPurchases()
        billingClient = builder.build()
        startBillingConnection() { querySkuDetails() }
    }

    fun checkSubscriptionPurchases() {
        // The flag is set before the async query, so it reads true even if the query finds
        // nothing.
        subsQueryStarted = true
        // Only the first purchase's state decides acknowledgement; purchaseState 1 is PURCHASED.
        // Example: a single purchased, unacknowledged monthly subscription is sent for
        // verification and also acknowledged here.
        billingClient?.queryPurchasesAsync("subs") { billingResult, purchases ->
            if (purchases.isNotEmpty()) {
                subscription = SubscriptionVerifier.verifyPurchases(
                        purchases,
                        createPurchaseListener())
                if (purchases.first().purchaseState == 1 &&
                        !purchases.first().isAcknowledged) {
                    acknowledgePurchaseToken(purchases.first().purchaseToken)
                }
            }
        }
    }

    fun closeDialog(view: View?) {
        onBackPressed()
    }

    /**
     * A fresh listener is made for each verification, and every callback replaces the shown
     * fragment. onPending is the only shown path that sets purchased.
     */
    private fun createPurchaseListener() = object : SubscriptionVerifier.VerificationListener {
        override fun onError(message: String, purchases: List<Purchase>?) {
            showFragment(SubscriptionFailedFragment())
        }

        override fun onVerified(purchases: List<Purchase>?) {
            Firebase.analytics.logEvent("purchase_subscription", null)
            showFragment(PremiumActivatedFragment())
            if (purchases != null) {
                if (purchases.first().purchaseState == 1 &&
                        !purchases.first().isAcknowledged) {
                    acknowledgePurchaseToken(purchases.first().purchaseToken)
                }
            }
        }

        override fun onStarted() {
            showFragment(ActivatingPremiumFragment())
        }

        override fun onPending() {
            Firebase.analytics.logEvent("purchase_subscription", null)
            purchased = true
            showFragment(ActivatingPremiumFragment())
        }
    }

    private fun querySkuDetails() {
        // These product ids must match the subscriptions defined in Play for the query to return
        // them.
        val skuList = ArrayList<String>()
        skuList.add("subscription_monthly")
        skuList.add("subscription_yearly")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType("subs")
        val skuDetailsParams = params.build()
        billingClient?.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
            val responseCode = billingResult.responseCode
            // The list is stored before the response code is checked. StoreFragment is re-shown
            // only when the code is 0 (OK) and at least one product came back.
            this.skuDetailsListFragment = skuDetailsList!!

            if (responseCode == 0 && skuDetailsList.isNotEmpty()) {
                skuDetailsLoaded = true
                showFragment(StoreFragment())
            }
        }
    }

    /**
     * If the connection has dropped, the flow runs after a reconnect instead. A reconnect that
     * fails never launches it.
     */
    fun launchBillingFlow(skuDetails: SkuDetails) {
        val flowParams: BillingFlowParams = BillingFlowParams
                .newBuilder().setSkuDetails(skuDetails).build()
        runWhenBillingReady({
            billingClient?.launchBillingFlow(this, flowParams)
        })
    }

    @SuppressLint("SwitchIntDef")
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        when (responseCode) {
            0 -> {
                subscription = SubscriptionVerifier.verifyPurchases(
                        purchases,
                        createPurchaseListener())
            }
            7 -> {
                checkSubscriptionPurchases()
            }
        }
    }

    /**
     * Every successful setup, including reconnects from runWhenBillingReady, re-runs the
     * purchase-history query before onConnected. A non-zero setup code leaves billingReady false
     * and skips onConnected.
     */
    private fun startBillingConnection(onConnected: () -> Unit) {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
                    billingReady = true
                    queryActivePurchases()
                    Timber.i("setup finished ok")
                    onConnected()
                }
            }

            override fun onBillingServiceDisconnected() {
                Timber.i("billing service disconnected")
                billingReady = false
            }
        })
    }

    private fun queryActivePurchases() {
        // noPurchasesFound is set only while billing is still ready and the history is null or
        // empty. A non-empty history leaves it false.
        billingClient?.queryPurchaseHistoryAsync("subs") { billingResult, list ->
            if (billingReady && (list == null || list.isEmpty())) {
                noPurchasesFound = true
                showFragment(StoreFragment())
            }
        }
    }

    /**
     * The result goes to the shared AcknowledgeListener object.
     */
    private fun acknowledgePurchaseToken(token: String) {
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
        billingClient?.acknowledgePurchase(acknowledgeParams, AcknowledgeListener)
    }

    object AcknowledgeListener : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
        }
    }

    private fun runWhenBillingReady(action: () -> Unit) {
        if (billingReady) {
            action()
        } else {
            startBillingConnection(action)
        }
    }

    fun showFragment(fragment: Fragment) {
        // replace removes whatever fragment sits in R.id.container. commit schedules the change
        // instead of applying it at once.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.commit()
    }
}
