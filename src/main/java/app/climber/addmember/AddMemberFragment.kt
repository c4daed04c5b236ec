/*
 * Searches climbers as the user types and shows the results with their selection state. Text
 * changes go through a half-second debounce to the shared view model's addClimbersToTeam, whose
 * searchResults LiveData then refills the ClimberAdapter along with selectedMembers. Ticking a row
 * calls setMemberSelected, so the adapter keeps no selection of its own. onCreateView must run
 * first, as onViewCreated uses the binding it creates.
 */
package app.climber.addmember

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.grade.MapHelpers
import app.ui.binding.FragmentAddMemberBinding
import com.sollevik.sollevik.R

/**
 * Searches climbers by name and lets the user pick the ones to invite. The picks are kept in the
 * activity's CragMaintainerViewModel, so AddTeamFragment lists them when the user goes back.
 */
class AddMemberFragment : Fragment() {

    private val viewModel: CragMaintainerViewModel by activityViewModels()
    private lateinit var binding: FragmentAddMemberBinding
    private lateinit var climbersAdapter: ClimberAdapter

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.invite_members)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAddMemberBinding.inflate(inflater, container, false).also {
            it.setAddMemberModel(viewModel)
            it.lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback gets a pair of climber and checked state; only the climber's id goes to the
        // view model.
        climbersAdapter = ClimberAdapter(resources) { selection ->
            viewModel.setMemberSelected(selection.first.id, selection.second)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = climbersAdapter

        // Searches once typing pauses for half a second
        val search = MapHelpers.debounce<String>(500L, viewLifecycleOwner.lifecycleScope) { query ->
            viewModel.addClimbersToTeam(searchString = query)
        }
        // A cleared box gives null text, which is sent on as an empty query.
        binding.searchView.doAfterTextChanged { search(it?.toString() ?: "") }

        // Registered with the view's lifecycle; a null result list shows as an empty one.
        viewModel.searchResults.observe(viewLifecycleOwner) { climbers ->
            climbersAdapter.updateClimbers(climbers ?: emptyList(), viewModel.selectedMembers)
        }
    }
}
