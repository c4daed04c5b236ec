/*
 * Shows the premium-activated screen, whose single button returns RESULT_OK to the caller and
 * closes the hosting activity.
 */
package app.store.fragments

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import app.crag.ViewIds
import com.sollevik.sollevik.R

class PremiumActivatedFragment: Fragment(R.layout.fragment_premium_activated) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(ViewIds.purchase_complete_button).setOnClickListener {
            // With no attached activity both safe calls are skipped, so the tap does nothing.
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
        super.onViewCreated(view, savedInstanceState)
    }
}
