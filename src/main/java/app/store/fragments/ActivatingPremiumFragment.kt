/*
 * Picks the status message shown while premium is being activated, based on flags read from the
 * hosting ActivityStore.
 */
package app.store.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.crag.ViewIds
import com.sollevik.sollevik.R
import com.sollevik.sollevik.store.ActivityStore

class ActivatingPremiumFragment : Fragment(R.layout.fragment_activating_premium) {
    
    /**
     * Sets the activation message text
     */
    private fun setActivationMessage(message: String) {
        val activationText: TextView = requireView().findViewById(ViewIds.activation_text)
        activationText.text = message
    }

    /**
     * The checks run in order and each one overwrites the text. So purchased wins over
     * subsQueryStarted, which wins over the default activating message. The host must be an
     * ActivityStore or the cast throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActivationMessage(getString(R.string.activating_premium))
        if ((activity as ActivityStore).subsQueryStarted) {
            setActivationMessage(getString(R.string.reactivating_premium))
        }
        if ((activity as ActivityStore).purchased) {
            setActivationMessage(getString(R.string.delay_in_activation))
        }
        super.onViewCreated(view, savedInstanceState)
    }
}
