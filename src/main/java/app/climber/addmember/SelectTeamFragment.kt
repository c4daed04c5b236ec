/*
 * Lists the teams held in the activity-wide CragMaintainerViewModel and opens AddTeamFragment,
 * either for a new team or for the team that was tapped. onCreateView inflates the lateinit
 * binding before onViewCreated uses it. Each time the view is created, onViewCreated resets the
 * view model's add-member state. Both navigation paths store a team id first, then replace
 * R.id.content and add the transaction to the back stack.
 */
package app.climber.addmember

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.SelectTeamFragmentBinding
import com.sollevik.sollevik.R

class SelectTeamFragment : Fragment() {

    /**
     * Scoped to the activity, so any fragment of that activity using activityViewModels gets this
     * same instance, including the team id set here.
     */
    private val viewModel by activityViewModels<CragMaintainerViewModel>()
    private lateinit var binding: SelectTeamFragmentBinding

    override fun onStart() {
        super.onStart()
        activity?.let { it.setTitle(R.string.select_team) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, including a return from the back stack.
        viewModel.apply {
            invitationRequired = true
            teamLoaded = false
            pendingSave = false
            currentMembers = listOf()
            clearSearchResults()
            clearClimbersSelection()
        }

        binding.addButton.setOnClickListener {
            viewModel.setTeamId(0)
            parentFragmentManager.beginTransaction()
                .replace(R.id.content, AddTeamFragment())
                .addToBackStack(null)
                .commit()
        }
        ViewCompat.setNestedScrollingEnabled(binding.teamsList, false)
        binding.teamsList.apply {
            layoutManager = LinearLayoutManager(context)
            // The click position indexes viewModel.teams directly, so that list must keep the
            // order these names were mapped from.
            adapter = BasicItemAdapter(
                viewModel.teams.map { it.name },
                onItemClick = { pos ->
                    viewModel.setTeamId(viewModel.teams[pos].id)
                    parentFragmentManager.beginTransaction()
                            .replace(R.id.content, AddTeamFragment())
                            .addToBackStack(null)
                            .commit()
                })
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = SelectTeamFragmentBinding.inflate(inflater, container, false).apply {
            viewModel = this@SelectTeamFragment.viewModel
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
