package com.sollevik.sollevik.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.sollevik.sollevik.R
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import e.a.a.a.b_2
import e.a.a.a.c_2
import e.a.a.a.e_2
import e.a.a.a.f_2
import e.a.a.a.g_2
import e.a.a.a.h_2
import e.a.a.a.l_2
import e.a.a.a.m_2
import e.a.a.a.n_2

import app.api.service.SubscriptionManager
import app.api.service.SubscriptionVerifier
import app.store.fragments.ActivatingPremiumFragment
import app.store.fragments.PremiumActivatedFragment
import app.store.fragments.StoreFragment
import app.store.fragments.SubscriptionFailedFragment

import p.k_2

class ActivityStore : AppCompatActivityLokalised(), l_2 {
    lateinit var skuDetailsListFragment: List<m_2>
        private set
    private var subscription: k_2? = null
    var purchased: Boolean = false
        private set
    var skuDetailsLoaded: Boolean = false
        private set
    private var billingClient: c_2? = null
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
        // Billing connects only after the subscription status callback returns, whatever that
        // result is.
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
        val client = billingClient
        // The connection is closed only when client.c() is true, and only then is the reference
        // cleared.
        if (client != null && client.c()) {
            billingClient?.b()
            billingClient = null
        }

        val sub = subscription
        if (sub != null && sub.c()) {
            subscription?.f()
        }
    }

    private fun connectBillingClient() {
        val builder = c_2.e(applicationContext)
        builder.c(this)
        builder.b()
        billingClient = builder.a()
        // After a successful connection, active purchases are queried before the SKU details.
        startBillingConnection() { querySkuDetails() }
    }

    private fun checkSubscriptionPurchases() {
        subsQueryStarted = true
        // purchases.first() is read only when the list is not empty; only the first purchase is
        // checked for acknowledgement.
        billingClient?.g("subs") { billingResult, purchases ->
            if (purchases.isNotEmpty()) {
                subscription = SubscriptionVerifier.verifyPurchases(
                        purchases,
                        createPurchaseListener())
                // A purchase is acknowledged only when its b() value is 1 and f() is false, so an
                // already acknowledged purchase is not sent again.
                if (purchases.first().b() == 1 &&
                        !purchases.first().f()) {
                    acknowledgePurchaseToken(purchases.first().c())
                }
            }
        }
    }

    fun closeDialog(view: View?) {
        onBackPressed()
    }

    private fun createPurchaseListener() = object : SubscriptionVerifier.VerificationListener {
        override fun onFailed(message: String, purchases: List<h_2>?) {
            showFragment(SubscriptionFailedFragment())
        }

        override fun onActivated(purchases: List<h_2>?) {
            Firebase.analytics.logEvent("purchase_subscription", null)
            showFragment(PremiumActivatedFragment())
            if (purchases != null) {
                if (purchases.first().b() == 1 &&
                        !purchases.first().f()) {
                    acknowledgePurchaseToken(purchases.first().c())
                }
            }
        }

        override fun onActivating() {
            showFragment(ActivatingPremiumFragment())
        }

        override fun onPurchased() {
            Firebase.analytics.logEvent("purchase_subscription", null)
            purchased = true
            showFragment(ActivatingPremiumFragment())
        }
    }

    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("subscription_monthly")
        skuList.add("subscription_yearly")
        val params = n_2.c()
        params.b(skuList).c("subs")
        val skuDetailsParams = params.a()
        billingClient?.h(skuDetailsParams) { billingResult, skuDetailsList ->
            val responseCode = billingResult.b()
            // The `!!` throws if the callback passes a null list, even when the response code
            // shows an error.
            this.skuDetailsListFragment = skuDetailsList!!

            // The store is shown again with the loaded details only when the response code is 0
            // and at least one SKU came back.
            if (responseCode == 0 && skuDetailsList.isNotEmpty()) {
                skuDetailsLoaded = true
                showFragment(StoreFragment())
            }
        }
    }

    fun launchBillingFlow(skuDetails: m_2) {
        val flowParams: f_2 = f_2
                .b().b(skuDetails).a()
        runWhenBillingReady({
            billingClient?.d(this, flowParams)
        })
    }

    @SuppressLint("SwitchIntDef")
    override fun k(billingResult: g_2, purchases: List<h_2>?) {
        val responseCode = billingResult.b()
        // Code 0 sends the purchases for verification; code 7 makes a new query of existing
        // subscription purchases; any other code is ignored.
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

    private fun startBillingConnection(onConnected: () -> Unit) {
        billingClient?.i(object : e_2 {
            override fun a(billingResult: g_2) {
                // billingReady is set only on response code 0, so any other result leaves later
                // flows waiting for a new connection attempt.
                if (billingResult.b() == 0) {
                    billingReady = true
                    queryActivePurchases()
                    q.a.a.f("setup finished ok")
                    onConnected()
                }
            }

            override fun b() {
                q.a.a.f("billing service disconnected")
                billingReady = false
            }
        })
    }

    private fun queryActivePurchases() {
        billingClient?.f("subs") { billingResult, list ->
            if (billingReady && (list == null || list.isEmpty())) {
                noPurchasesFound = true
                showFragment(StoreFragment())
            }
        }
    }

    private fun acknowledgePurchaseToken(token: String) {
        val acknowledgeParams = e.a.a.a.a.b().b(token).a()
        billingClient?.a(acknowledgeParams, AcknowledgeListener)
    }

    object AcknowledgeListener : b_2 {
        override fun a(billingResult: g_2) {
            val responseCode = billingResult.b()
            val debugMessage = billingResult.a()
        }
    }

    /**
     * If the connection was lost, it is started again and the action runs once the new connection
     * reports success.
     */
    private fun runWhenBillingReady(action: () -> Unit) {
        if (billingReady) {
            action()
        } else {
            startBillingConnection(action)
        }
    }

    /**
     * Each call replaces the contents of the container, so only the latest fragment is shown.
     */
    fun showFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.commit()
    }
}
