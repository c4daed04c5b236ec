/*
 * Declares the typed view holder for the team selection layout. It keeps the add button, the title
 * and the team list views, exposes the view model variable, and inflates fragment_select_team
 * through data binding, casting the result to this type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.climber.addmember.CragMaintainerViewModel;

import com.sollevik.sollevik.R;

public abstract class SelectTeamFragmentBinding extends ViewDataBinding {

    // binding variables
    public CragMaintainerViewModel viewModel;

    // views
    @NonNull
    public final TextView addButton;
    @NonNull
    public final TextView selectTitle;
    @NonNull
    public final RecyclerView teamsList;

    /**
     * Receives every mapped view but keeps only addButton, selectTitle and teamsList.
     * localFieldCount goes to ViewDataBinding as the number of observed fields.
     */
    public SelectTeamFragmentBinding(Object bindingComponent, View root,
                                     int localFieldCount, TextView addButton, TextView selectTitle, LinearLayout entryHeaderContainer, ImageView icon,
                                     RecyclerView teamsList, TextView teamsTitle) {
        super(bindingComponent, root, localFieldCount);
        this.addButton = addButton;
        this.selectTitle = selectTitle;
        this.teamsList = teamsList;
    }

    @NonNull
    public static SelectTeamFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with the default binding component from
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SelectTeamFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (SelectTeamFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_select_team, root, attachToRoot, bindingComponent);
    }

    /**
     * Subclasses store the model and schedule a rebind, as the implementation in this package
     * does.
     */
    public abstract void setViewModel(@Nullable CragMaintainerViewModel viewModel);
}
