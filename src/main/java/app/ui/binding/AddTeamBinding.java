/*
 * Declares the typed binding for the fragment_add_team layout. It holds final references to the
 * views that outside code reads, a bindable CragMaintainerViewModel field and static inflate
 * helpers. AddTeamBindingImpl maps the inflated views and passes them into this constructor. It
 * also implements setViewModel, which stores the model and schedules a rebind that copies the
 * model's values into the views.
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
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.climber.addmember.CragMaintainerViewModel;

import com.sollevik.sollevik.R;

public abstract class AddTeamBinding extends ViewDataBinding {

    @NonNull
    public final TextView addButton;

    @NonNull
    public final RecyclerView climbersRecycler;

    @NonNull
    public final TextView climbersTitle;

    @NonNull
    public final TextView incomeValue;

    @NonNull
    public final TextView inviteDescription;

    @NonNull
    public final View invitedMembersDivider;

    @NonNull
    public final TextView invitedMembersTitle;

    @NonNull
    public final View membersDivider;

    @NonNull
    public final TextView membersTitle;

    @NonNull
    public final Group membersGroup;

    @NonNull
    public final LinearLayout progressContainer;

    @NonNull
    public final AppCompatEditText nameEdit;

    /**
     * Read by executeBindings on each pass. Assign it through setViewModel rather than directly,
     * because only that method marks the binding dirty and requests a rebind.
     */
    @Bindable
    public CragMaintainerViewModel mViewModel;

    /**
     * View arguments are positional and several share a type, so a caller that swaps two TextViews
     * still compiles but binds the wrong view. _localFieldCount sizes the slots ViewDataBinding
     * keeps for observed LiveData.
     */
    public AddTeamBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView addButton, RecyclerView climbersRecycler, TextView climbersTitle, TextView editTitle, LinearLayout entryHeaderContainer, ImageView icon, TextView incomeValue, View incomeDivider, TextView incomeTitle, TextView inviteDescription, View invitedMembersDivider, TextView invitedMembersTitle, View membersDivider, TextView membersTitle, Group membersGroup, LinearLayout progressContainer, AppCompatEditText nameEdit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addButton = addButton;
        this.climbersRecycler = climbersRecycler;
        this.climbersTitle = climbersTitle;
        this.incomeValue = incomeValue;
        this.inviteDescription = inviteDescription;
        this.invitedMembersDivider = invitedMembersDivider;
        this.invitedMembersTitle = invitedMembersTitle;
        this.membersDivider = membersDivider;
        this.membersTitle = membersTitle;
        this.membersGroup = membersGroup;
        this.progressContainer = progressContainer;
        this.nameEdit = nameEdit;
    }

    public abstract void setViewModel(@Nullable CragMaintainerViewModel viewModel);

    @NonNull
    public static AddTeamBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AddTeamBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_add_team under root, attaching it only when
        // attachToRoot is true, and returns the binding created for that layout.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_add_team, root, attachToRoot, component);
    }
}
