/*
 * Runs the store screen. It wires the back button and the terms and privacy links, asks
 * SubscriptionManager for the current status, and fills a product list from SKU details already
 * loaded by the hosting ActivityStore. The adapter is built empty and gets its data through
 * setSkuDetails. It is attached to the RecyclerView only inside the status callback, and only when
 * the user is not already premium and no purchase is processing. Tapping a product hands it to
 * ActivityStore.launchBillingFlow.
 */
package app.store.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crag.LegalFragment
import app.crag.ViewIds
import app.database.AppDatabase
import app.api.service.SubscriptionManager
import com.sollevik.sollevik.R
import com.sollevik.sollevik.store.ActivityStore
import com.android.billingclient.api.SkuDetails
import com.tingyik90.snackprogressbar.SnackProgressBar
import com.tingyik90.snackprogressbar.SnackProgressBarManager

class StoreFragment : Fragment(R.layout.fragment_store) {

    /**
     * These fields are reassigned on each legal-link tap. legalArgs must be set before
     * showPurchaseFragment reads it, or the lateinit access throws.
     */
    private lateinit var fragmentManager: FragmentManager
    private lateinit var legalFragment: LegalFragment
    private lateinit var fragmentTransaction: FragmentTransaction
    private lateinit var legalArgs: Bundle
    private lateinit var snackProgressBarManager: SnackProgressBarManager

    /**
     * Created along with the fragment, so setSkuDetails can fill it before the status callback
     * attaches it to the list.
     */
    private val productAdapter = SkuAdapter(this, skuDetailsList = mutableListOf(), onClick = {
        onClickSku(it)
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageButton>(ViewIds.back_button).setOnClickListener {
            (activity as ActivityStore).finish()
        }

        requireView().findViewById<TextView>(ViewIds.terms_of_service).setOnClickListener {
            legalArgs = Bundle()
            legalArgs.putString("title", "Terms of use")
            // getContent is keyed by Terms or Privacy; the title and legal entries become the
            // LegalFragment's arguments.
            legalArgs.putString("legal", AppDatabase.legalInfo.getContent("Terms"))
            showPurchaseFragment()
        }

        requireView().findViewById<TextView>(ViewIds.privacy_policy).setOnClickListener {
            legalArgs = Bundle()
            legalArgs.putString("title", "Privacy policy")
            legalArgs.putString("legal", AppDatabase.legalInfo.getContent("Privacy"))
            showPurchaseFragment()
        }
        val firstText: TextView = requireView().findViewById(ViewIds.first_text)
        firstText.text = getString(R.string.store_description_1_android, AppDatabase.crags.getCragCount())

        val layoutSnackBar: CoordinatorLayout = requireView().findViewById(ViewIds.coordinator_layout)
        // Must exist before the status callback can run, because the already-premium branch shows
        // its snackbar through this manager.
        snackProgressBarManager = SnackProgressBarManager(layoutSnackBar).setProgressBarColor(R.color.colorAccent)

        super.onViewCreated(view, savedInstanceState)

        val subscriptionCallback = object : SubscriptionManager.SubscriptionCallback {
            override fun onResult(result: Triple<Int?, Boolean, Boolean>) {
                // Only the first element is read. A value of 1 shows the already-premium snackbar
                // and returns, so the product list is never attached; the two Booleans are ignored
                // here.
                if (result.first == 1) {
                    val buttonListener = object : SnackProgressBar.OnActionClickListener {
                        override fun onActionClick() {
                            (activity as ActivityStore).setResult(Activity.RESULT_OK)
                            (activity as ActivityStore).finish()
                        }
                    }

                    val snackbar = SnackProgressBar(
                        100, getString(R.string.already_premium)
                    ).setSwipeToDismiss(true).setAction("OK", buttonListener).setAllowUserInput(true)
                    // With indefinite length the snackbar stays until it is swiped away or OK is
                    // tapped. Tapping OK returns RESULT_OK and closes the activity.
                    snackProgressBarManager.show(snackbar, SnackProgressBarManager.LENGTH_INDEFINITE)
                    return
                }
                // A purchase still processing blocks the list and shows a dialog that closes the
                // store when dismissed.
                if (AppDatabase.cache.isPurchaseProcessing()) {
                    showErrorDialog(R.string.sorry_delay, R.string.processing_purchase_text)
                } else {
                    view.findViewById<RecyclerView>(ViewIds.recyclerView_products).apply {
                        layoutManager = LinearLayoutManager(requireContext())
                        adapter = productAdapter
                    }
                }
            }
        }

        SubscriptionManager.loadSubscriptionStatus(subscriptionCallback)
        
        // If the host has not finished loading SKU details, the list stays empty and the progress
        // bar stays visible.
        if ((activity as ActivityStore).skuDetailsLoaded) {
            productAdapter.setSkuDetails(skuDetails = (activity as ActivityStore).skuDetailsListFragment)
            
            requireView().findViewById<ProgressBar>(ViewIds.progress_bar_store).visibility = View.INVISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView_products).smoothScrollToPosition(0)
        }
        if ((activity as ActivityStore).noPurchasesFound) {
            requireView().findViewById<TextView>(ViewIds.trial_text).visibility = View.VISIBLE
        }
        
    }

    private fun onClickSku(skuDetails: SkuDetails) {
        (activity as ActivityStore).launchBillingFlow(skuDetails)
    }

    /**
     * Show terms of use or privacy policy fragment
     */
    private fun showPurchaseFragment() {
        // Adds the legal page on top of android.R.id.content instead of replacing the store. It
        // goes on the back stack, so Back removes it and shows the store again.
        fragmentManager = (activity as ActivityStore).supportFragmentManager
        legalFragment = LegalFragment()
        legalFragment.arguments = legalArgs
        fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        fragmentTransaction.add(android.R.id.content, legalFragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * Shows an error dialog message
     */
    private fun showErrorDialog(title: Int, content: Int) {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(R.string.close, DismissClickListener)
            .create()
        // Any dismissal, whether by Close, an outside tap or Back, finishes the whole activity,
        // not just the dialog.
        dialog.setOnDismissListener {
            activity?.finish()
        }
        dialog.show()
    }

    /**
     * Stateless singleton that only dismisses the dialog; closing the activity is left to the
     * dismiss listener set in showErrorDialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {

        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }
}
