/*
 * Offers three ways out after a failed subscription: close the activity, email support after a
 * confirmation dialog, or retry through ActivityStore.checkSubscriptionPurchases.
 */
package app.store.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.crag.ViewIds
import com.sollevik.sollevik.R
import com.sollevik.sollevik.store.ActivityStore

class SubscriptionFailedFragment: Fragment(R.layout.fragment_subscription_failed) {

    /**
     * Asks whether to open the email client addressed to support
     */
    private fun showEmailDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Open email client?")
        // Only OPEN launches an ACTION_VIEW mailto intent addressed to support. CANCEL has no
        // listener and just closes the dialog.
        builder.setPositiveButton("OPEN") { _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("mailto:support@app.example")
            startActivity(intent)
        }
        builder.setNegativeButton("CANCEL", null)

        builder.show()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The whole something_went_wrong_finish layout acts as the close control, not only a
        // button inside it.
        requireView().findViewById<LinearLayout>(ViewIds.something_went_wrong_finish).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<Button>(ViewIds.contact_support_button).setOnClickListener {
            showEmailDialog()
        }
        // Retrying is handed to the host, so this fragment must sit in an ActivityStore or the
        // cast throws.
        requireView().findViewById<Button>(ViewIds.subscription_failed_retry_button).setOnClickListener {
            (activity as ActivityStore).checkSubscriptionPurchases()
        }
        super.onViewCreated(view, savedInstanceState)
    }
}
