/*
 * Shows a static loading layout while publishing is in progress; the fragment has no logic of its
 * own beyond inflating it.
 */
package app.publish

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sollevik.sollevik.R

/**
 * Shows the publish loading screen.
 */
class PublishLoadingFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_publish_loading, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
