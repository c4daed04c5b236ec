/*
 * Shows a read-only list of either members or invited climbers, taken from the
 * CragMaintainerViewModel shared through the activity. A boolean argument set by newInstance picks
 * which list to show. onCreate reads the flag, and onViewCreated sets the title and fills the
 * adapter once. Because it takes the LiveData's current value instead of observing it, later
 * changes do not refresh this list.
 */
package app.climber.addmember

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollevik.sollevik.R

class MemberListFragment: Fragment() {

    private val viewModel: CragMaintainerViewModel by createViewModelLazy(
        CragMaintainerViewModel::class,
        MemberListViewModelStoreProvider(this),
        MemberListViewModelFactoryProvider(this)
    )

    /**
     * Stays false when no arguments were supplied.
     */
    private var showInvitedMembers = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getBoolean returns false if the key is absent.
            showInvitedMembers = it.getBoolean("showInvitedMembers")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = getString(
            if (showInvitedMembers)
                R.string.invitation_sent
            else
                R.string.members)

        // The list is set up only when the inflated root is itself a RecyclerView; otherwise no
        // adapter is attached.
        if (view is RecyclerView) {
            with(view) {
                layoutManager = LinearLayoutManager(context)
                val climbersAdapter =
                    ClimberAdapter(resources)
                val climbers = if (showInvitedMembers) {
                    viewModel.invitedClimbers.value
                } else {
                    viewModel.memberClimbers.value
                }
                // A null value, meaning nothing has been emitted yet, is shown as an empty list.
                climbersAdapter.updateClimbers(climbers ?: listOf())
                adapter = climbersAdapter
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_member_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The default of false shows members.
         */
        fun newInstance(showInvitedMembers: Boolean = false) =
            MemberListFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("showInvitedMembers", showInvitedMembers)
                }
            }
    }
}
