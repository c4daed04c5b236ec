package app.climber.addmember

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Provides the activity's [ViewModelStore] for the [CragMaintainerViewModel] of
 * [MemberListFragment].
 */
class MemberListViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    /**
     * Returns the activity's store so the view model is shared with AddTeamFragment.
     */
    override fun invoke(): ViewModelStore = fragment
        .requireActivity()
        .viewModelStore
}
