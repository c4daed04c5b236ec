package app.climber.addmember

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Provides the activity's default [ViewModelProvider.Factory] for the [CragMaintainerViewModel]
 * of [AddTeamFragment].
 */
class AddTeamViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    /**
     * Pairs with the activity store so the same factory builds the shared view model.
     */
    override fun invoke(): ViewModelProvider.Factory = fragment
        .requireActivity()
        .defaultViewModelProviderFactory
}
