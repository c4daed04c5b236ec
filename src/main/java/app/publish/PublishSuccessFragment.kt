/*
 * Shows the publish success screen, where the close button acts like the Back key and leaves
 * through the host activity's back handling.
 */
package app.publish

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.crag.ViewIds
import com.sollevik.sollevik.R

/**
 * Shows the publish success screen; its close button goes back.
 */
class PublishSuccessFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_publish_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Goes through the activity's back handling, so the result is whatever the back stack
        // holds underneath this screen.
        requireView().findViewById<TextView>(ViewIds.close_button).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
