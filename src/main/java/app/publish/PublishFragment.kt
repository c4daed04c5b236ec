/*
 * Builds the crag publish screen through data binding against the activity-scoped
 * PublishViewModel, reading all crag details from viewModel.crag. Each button opens another screen
 * with the crag's id and the fields that screen edits. The topo buttons start ActivityTopo
 * directly. The maintainer, access-info and description screens are started through the host
 * activity for a result, so their results go to the activity rather than to this fragment.
 */
package app.publish

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.ui.binding.ScreenBinding
import com.sollevik.sollevik.R
import com.sollevik.sollevik.cragdetails.ActivityAccessInfo
import com.sollevik.sollevik.cragdetails.ActivityCragDescription
import com.sollevik.sollevik.cragmaintainer.ActivityCragMaintainer
import com.sollevik.sollevik.topo.ActivityTopo

/**
 * Shows the crag's publish screen with links to its topos, maintainer, access info and description.
 */
class PublishFragment : Fragment() {

    /**
     * Set in onCreateView, so it may only be used from that point on.
     */
    private lateinit var binding: ScreenBinding
    private val viewModel: PublishViewModel by activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_publish, container, false)
        // Uses the view lifecycle so bound LiveData stops updating once the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // capitalize only upper-cases the first character of the routes label.
        binding.statusText.text = getString(R.string.routes).capitalize()

        // Opens the topo screen with hidden topos shown.
        binding.footerButton.setOnClickListener {
            startActivity(Intent(context, ActivityTopo::class.java)
                    .putExtra("cragId", viewModel.crag.id)
                    .putExtra("showHiddenTopos", true)
                    .putExtra("fromCragDetails", true))
        }

        // Same as the footer button but passes showHiddenTopoItems instead of showHiddenTopos.
        binding.extraButton.setOnClickListener {
            startActivity(Intent(context, ActivityTopo::class.java)
                    .putExtra("cragId", viewModel.crag.id)
                    .putExtra("showHiddenTopoItems", true)
                    .putExtra("fromCragDetails", true))
        }

        binding.cancelButton.setOnClickListener {
            // Request code 1 for the maintainer screen; teamId is 0 when the crag has no
            // maintainer team.
            activity?.startActivityForResult(Intent(context, ActivityCragMaintainer::class.java)
                    .putExtra("cragId", viewModel.crag.id)
                    .putExtra("cragName", viewModel.crag.name)
                    .putExtra("teamId", viewModel.crag.maintainerTeam?.id ?: 0), 1)
        }

        binding.submitButton.setOnClickListener {
            // Starts the same maintainer screen, with the same extras and request code, as the
            // cancel button.
            activity?.startActivityForResult(Intent(context, ActivityCragMaintainer::class.java)
                    .putExtra("cragId", viewModel.crag.id)
                    .putExtra("cragName", viewModel.crag.name)
                    .putExtra("teamId", viewModel.crag.maintainerTeam?.id ?: 0), 1)
        }

        binding.primaryButton.setOnClickListener {
            // Request code 2; the access screen opens in editable mode with the current access
            // info and status.
            activity?.startActivityForResult(Intent(context, ActivityAccessInfo::class.java)
                    .putExtra("cragId", viewModel.crag.id)
                    .putExtra("accessInfo", viewModel.crag.accessInfo)
                    .putExtra("accessStatus", viewModel.crag.accessStatus)
                    .putExtra("editable", true), 2)
        }

        binding.secondaryButton.setOnClickListener {
            // Request code 3; the description screen opens editable with the current description
            // and history.
            activity?.startActivityForResult(Intent(context, ActivityCragDescription::class.java)
                    .putExtra("cragId", viewModel.crag.id)
                    .putExtra("cragName", viewModel.crag.name)
                    .putExtra("description", viewModel.crag.description)
                    .putExtra("history", viewModel.crag.history)
                    .putExtra("editable", true), 3)
        }

        // The label is HTML-formatted; when the crag has no name it falls back to "this crag".
        binding.confirmCheckBox.text = HtmlCompat.fromHtml(getString(
                R.string.ensure_climbing_allowed, viewModel.crag.name ?: "this crag"), HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
