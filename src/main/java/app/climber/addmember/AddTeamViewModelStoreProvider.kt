package app.climber.addmember

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Provides the activity's [ViewModelStore] for the [CragMaintainerViewModel] of
 * [AddTeamFragment].
 */
class AddTeamViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    /**
     * Uses the activity's store, so the view model outlives this fragment and is shared with
     * MemberListFragment.
     */
    override fun invoke(): ViewModelStore = fragment
        .requireActivity()
        .viewModelStore
}
