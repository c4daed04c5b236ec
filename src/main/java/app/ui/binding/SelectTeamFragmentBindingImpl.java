/*
 * Binds the team selection title to the view model's team name. Setting a view model, calling
 * invalidateAll or a change of the teamName LiveData each sets a dirty bit and requests a rebind.
 * executeBindings then formats select_team_for with the current name into selectTitle. The team
 * name LiveData is observed as local field 0, whose changes come back through onFieldChange.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import app.climber.addmember.CragMaintainerViewModel;

import com.sollevik.sollevik.R;

public class SelectTeamFragmentBindingImpl extends SelectTeamFragmentBinding {

    // views
    @NonNull
    public final androidx.core.widget.NestedScrollView scrollView;
    // binding flags
    public long mDirtyFlags = -1L;

    /**
     * Maps 7 slots: index 0 is the scroll view root, 1 is the title, and 2–6 are the views listed
     * in sViewsWithIds.
     */
    public SelectTeamFragmentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 7, includes, sViewsWithIds));
    }

    public SelectTeamFragmentBindingImpl(DataBindingComponent bindingComponent, @NonNull View view,
                                         @NonNull Object[] bindings) {
        super(bindingComponent, view, 1,
                (android.widget.TextView) bindings[6], (android.widget.TextView) bindings[1],
                (android.widget.LinearLayout) bindings[2], (android.widget.ImageView) bindings[3],
                (androidx.recyclerview.widget.RecyclerView) bindings[5],
                (android.widget.TextView) bindings[4]);
        // Only slots 0 and 1 are absent from sViewsWithIds, so only those two views have their
        // tags cleared.
        this.selectTitle.setTag(null);
        this.scrollView = (androidx.core.widget.NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(view);
        // Runs after the fields are set, so the first pass can write selectTitle.
        invalidateAll();
    }

    public static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Static initialisation runs before any instance is built, so this map is filled before the
     * constructor hands it to mapBindings.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.entry_header_container, 2);
        sViewsWithIds.put(R.id.icon, 3);
        sViewsWithIds.put(R.id.teams_title, 4);
        sViewsWithIds.put(R.id.teams_recycler, 5);
        sViewsWithIds.put(R.id.add_button, 6);
    }


    @Override
    public void setViewModel(@Nullable CragMaintainerViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x2 lies inside mask 0x7, so a new model makes the next pass re-read and
            // re-register the team name.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags with 0x4, which also lies inside 0x7, so exactly one full pass
            // follows.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onTeamNameChanged((LiveData<String>) object, fieldId);
        }
        return false;
    }

    public final boolean onTeamNameChanged(LiveData<String> teamName, int fieldId) {
        // Only fieldId 0 marks the title dirty with bit 0x1; any other id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Copying and zeroing the flags under the lock keeps changes that arrive during the pass
        // for the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        CragMaintainerViewModel viewModel = this.viewModel;
        java.lang.String selectTitleViewBuilderGetResourcesString1ViewModelTeamNameViewModelTeamName = null;
        java.lang.String viewModelTeamNameGetValue = null;
        LiveData<String> viewModelTeamName = null;

        if (((dirtyFlags & 0x7L) != 0)) {


            if ((viewModel != null)) {
                // read viewModel.teamName
                viewModelTeamName = viewModel.getTeamName();
            }
            // Re-registering on each pass moves the observer to the current model's LiveData. With
            // no model, null is registered and nothing is observed.
            updateLiveDataRegistration(0, viewModelTeamName);


            if ((viewModelTeamName != null)) {
                // read viewModel.teamName.getValue()
                viewModelTeamNameGetValue = viewModelTeamName.getValue();
            }
            // With no model or no value, the format argument is null. A value such as North fills
            // the placeholder of select_team_for.
            selectTitleViewBuilderGetResourcesString1ViewModelTeamNameViewModelTeamName = selectTitle.getResources().getString(R.string.select_team_for, viewModelTeamNameGetValue);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.selectTitle, selectTitleViewBuilderGetResourcesString1ViewModelTeamNameViewModelTeamName);
        }
    }

}
