/*
 * Builds the team screen: a payment-policy picker, a list of selectable climbers, and title rows
 * that open MemberListFragment. The CragMaintainerViewModel comes from the activity's store
 * through the two provider objects, so this fragment and MemberListFragment get the same instance
 * and share its data. onCreateView binds the layout, onViewCreated wires the clicks, creates the
 * adapter and may start loading climbers, and onActivityCreated then observes the view model's
 * LiveData. That order matters because the searchResults observer uses the adapter that
 * setupRecycler has already built.
 */
package app.climber.addmember

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import android.os.Bundle
import com.sollevik.sollevik.R
import app.crag.ViewIds
import app.ui.binding.AddTeamBinding
import androidx.core.view.ViewCompat

class AddTeamFragment: Fragment() {

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: AddTeamBinding
    /**
     * Kept in the activity's ViewModelStore, so it survives this fragment being replaced and keeps
     * the team state across the screens.
     */
    private val viewModel: CragMaintainerViewModel by createViewModelLazy(
        CragMaintainerViewModel::class,
        AddTeamViewModelStoreProvider(this),
        AddTeamViewModelFactoryProvider(this)
    )
    private lateinit var climbersAdapter: ClimberAdapter
    /**
     * Lazy because getString needs an attached context; it is first read inside a click handler.
     * Each pair holds a key and its label.
     */
    private val choices by lazy {
        listOf(
            "members" to getString(R.string.to_members),
            "team" to getString(R.string.to_team)
        ).toTypedArray()
    }

    override fun onResume() {
        super.onResume()
        // A teamId of 0 is treated as a team that has no id yet, so the generic title is shown;
        // otherwise the loaded name is used.
        activity?.title = if (viewModel.teamId == 0)
            getString(R.string.new_team)
        else
            viewModel.currentTeamName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.incomeValue.setOnClickListener {
            AlertDialog.Builder(requireContext()).run {
                setTitle(R.string.select_topo_income)

                // The dialog shows only the labels, so the tapped index maps back to the same
                // pair: tapping the second row passes ("team", its label) to setPaymentPolicy.
                val choiceList = choices.map { it.second }.toTypedArray()

                setItems(choiceList) { _, which ->
                    viewModel.setPaymentPolicy(choices[which])
                }

                create()
            }.show()

        }

        binding.addButton.setOnClickListener {
            parentFragmentManager.beginTransaction().run {
                // Replaces the content container and adds the change to the back stack, so Back
                // returns to this screen.
                replace(R.id.content, AddMemberFragment())
                addToBackStack(null)
                commit()
            }
        }

        setupRecycler()

        binding.membersTitle.setOnClickListener {
            parentFragmentManager.beginTransaction().run {
                replace(R.id.content, MemberListFragment.newInstance())
                addToBackStack(null)
                commit()
            }
        }

        binding.invitedMembersTitle.setOnClickListener {
            parentFragmentManager.beginTransaction().run {
                // Passing true makes the list show invited climbers instead of members.
                replace(R.id.content, MemberListFragment.newInstance(true))
                addToBackStack(null)
                commit()
            }
        }

        // When an invitation is required, the climber list and add button are revealed only by
        // loadClimbers' first callback; otherwise they are shown at once.
        if (viewModel.invitationRequired) {
            loadClimbers()
        } else {
            binding.climbersTitle.visibility = View.VISIBLE
            binding.climbersRecycler.visibility = View.VISIBLE
            binding.progressContainer.visibility = View.GONE
            binding.addButton.visibility = View.VISIBLE
        }
    }

    private fun loadClimbers() {
        // The first callback sets pendingSave, which lets the searchResults observer fill the
        // adapter, and clears invitationRequired, so a recreated view skips this load. The second
        // callback only hides the progress and leaves the list hidden.
        viewModel.addClimbersToTeam(viewModel.cragId, null, {
            viewModel.pendingSave = true
            viewModel.invitationRequired = false
            binding.climbersTitle.visibility = View.VISIBLE
            binding.climbersRecycler.visibility = View.VISIBLE
            binding.progressContainer.visibility = View.GONE
            binding.addButton.visibility = View.VISIBLE
        }, {
            binding.progressContainer.visibility = View.GONE
        })
    }

    private fun setupRecycler() {
        ViewCompat.setNestedScrollingEnabled(binding.climbersRecycler, false)
        
        // The first lambda builds each climber's summary line, and the trailing lambda passes a
        // selection pair to the view model by climber id.
        climbersAdapter = ClimberAdapter(resources, 
        { climber ->
            val info = climber.run {
                // Zero counts are left out. For example, 2 topo images, 0 lines and 5 routes give
                // two plural strings joined by ", ", and all zeros give an empty string.
                val infos = mutableListOf<String>().apply {
                    if (topoImages > 0) {
                        val topoImagesInfo = resources.getQuantityString(
                            R.plurals.x_topo_images,
                            topoImages,
                            topoImages
                        )
                        add(topoImagesInfo)
                    }

                    if (lines > 0) {
                        val linesInfo = resources.getQuantityString(
                            R.plurals.x_lines,
                            lines,
                            lines
                        )
                        add(linesInfo)
                    }

                    if (routes > 0) {
                        val routesInfo = resources.getQuantityString(
                            R.plurals.x_routes,
                            routes,
                            routes
                        )
                        add(routesInfo)
                    }

                }
                infos.joinToString()
            }
            info
        }) { selection ->
            viewModel.setMemberSelected(selection.first.id, selection.second)
        }

        binding.climbersRecycler.run {
            layoutManager = LinearLayoutManager(context)
            adapter = climbersAdapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs before the observers are attached.
        viewModel.updateMemberIds()

        viewModel.memberClimbers.observe(viewLifecycleOwner) { climbers ->
            if (!climbers.isNullOrEmpty()) {
                binding.membersTitle.visibility = View.VISIBLE
                binding.membersTitle.text =
                    getString(R.string.members_count, viewModel.memberClimbers.value?.size ?: 0)

                binding.membersDivider.visibility = View.VISIBLE
            }
        }

        viewModel.invitedClimbers.observe(viewLifecycleOwner) { climbers ->
            if (!climbers.isNullOrEmpty()) {
                binding.invitedMembersTitle.visibility = View.VISIBLE
                binding.invitedMembersTitle.text = getString(
                    R.string.invitation_sent_count,
                    viewModel.invitedClimbers.value?.size ?: 0
                )

                binding.invitedMembersDivider.visibility = View.VISIBLE
            }
        }

        viewModel.searchResults.observe(viewLifecycleOwner) { climbers ->
            if (!viewModel.teamLoaded || !viewModel.pendingSave || climbers == null)
                return@observe

            if (viewModel.currentMembers.isNotEmpty()) {
                // The entry header becomes visible only when current members exist.
                requireView().findViewById<LinearLayout>(ViewIds.entry_header_container)!!
                    .visibility = View.VISIBLE
            }

            // Current members come first, followed by the search results, together with the
            // selection state.
            climbersAdapter.updateClimbers(
                viewModel.currentMembers + climbers,
                viewModel.selectedMembers
            )
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AddTeamBinding.inflate(inflater, container, false).also {
            // Giving the binding a lifecycle owner lets the LiveData in the layout expressions
            // refresh the views.
            it.setViewModel(viewModel)
            it.lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
