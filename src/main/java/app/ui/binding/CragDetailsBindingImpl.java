/*
 * Binds a CragEditViewModel to the crag details views. It observes four LiveData values (team
 * name, visibility, summary and name) and records which ones changed as bits in mDirtyFlags.
 * onFieldChange and setViewModel each set a bit and request a rebind. executeBindings then takes
 * the bits under the instance lock and pushes only the affected values into the views. The name
 * input is two-way: edits flow back through cragNameCallback. The three edit buttons and three
 * radio buttons share one ClickHandler, which forwards clicks to the view model.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Crag;

import app.crag3.CragEditViewModel;

public class CragDetailsBindingImpl extends CragDetailsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no bound expression, mapped to slots 12 to 22 of the bindings
     * array. Slots 0 to 11 hold the views that carry binding tags.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.crag_name_header, 12);
        sViewsWithIds.put(R.id.location_header, 13);
        sViewsWithIds.put(R.id.fragment_map_container, 14);
        sViewsWithIds.put(R.id.fragment_map, 15);
        sViewsWithIds.put(R.id.fragment_overlay, 16);
        sViewsWithIds.put(R.id.coordinates_title, 17);
        sViewsWithIds.put(R.id.group_crag_visibility, 18);
        sViewsWithIds.put(R.id.visibility_title, 19);
        sViewsWithIds.put(R.id.radio_buttons, 20);
        sViewsWithIds.put(R.id.team_header, 21);
        sViewsWithIds.put(R.id.team_title, 22);
    }
    // views
    @NonNull
    public final LinearLayout mainLayout;
    // variables
    public ClickHandler clickHandler;
    // listeners
    public InverseBindingListener cragNameCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Two-way binding: writes the edited crag name back into viewModel.getName()
            String cragName = TextViewBindingAdapter.getTextString(cragNameInput);
            // Both null checks let typing happen before a view model or its name LiveData exists
            // without throwing. The edit is then simply not stored.
            boolean viewModelNotNull = false;
            CragEditViewModel viewModel = mViewModel;
            MutableLiveData<String> viewModelName = null;
            boolean viewModelNameNotNull = false;

            viewModelNotNull = (viewModel) != (null);
            if (viewModelNotNull) {

                viewModelName = viewModel.getName();

                viewModelNameNotNull = (viewModelName) != (null);
                if (viewModelNameNotNull) {

                    viewModelName.setValue(cragName);
                }
            }
        }
    };

    public CragDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout is scanned into 23 slots, one for each tagged or id-only view, before the
        // constructor that assigns fields runs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    public CragDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of LiveData observation slots used by updateLiveDataRegistration and
        // onFieldChange. Each array index must match the slot chosen when the layout was scanned.
        super(bindingComponent, root, 4
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[17]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (androidx.fragment.app.FragmentContainerView) bindings[15]
            , (androidx.cardview.widget.CardView) bindings[14]
            , (android.view.View) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.Group) bindings[18]
            , (androidx.constraintlayout.widget.Group) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.RadioGroup) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[19]
            );
        // Clearing the tags removes the markers that mapBindings relied on.
        this.coordinatesValue.setTag(null);
        this.coordinatorRoot.setTag(null);
        this.cragNameInput.setTag(null);
        this.coordinatesEditButton.setTag(null);
        this.locationEditButton.setTag(null);
        this.locationGroup.setTag(null);
        this.mainLayout = (LinearLayout) bindings[1];
        this.mainLayout.setTag(null);
        this.teamEditButton.setTag(null);
        this.demoRadio.setTag(null);
        this.publicRadio.setTag(null);
        this.teamRadio.setTag(null);
        this.locationValue.setTag(null);
        setRootTag(root);
        // Forces a first full binding pass, so the views are filled as soon as bindings execute.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing replaces the all-ones start value. 0x20 alone is
                // enough because every section mask in executeBindings includes it: for example,
                // 0x20 & 0x31 = 0x20, which is nonzero. So all views refresh and the text watcher
                // is installed.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * fieldId 0 means the whole LiveData value changed. Any other id is ignored and returns false,
     * so no rebind is requested.
     */
    public final boolean onChangeCragName(MutableLiveData<String> ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x4, which reruns only the summary section that fills coordinatesValue.
     */
    public final boolean onChangeCoordinates(LiveData<String> ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x1, which reruns the team name section that fills locationValue and shows or hides
     * locationGroup.
     */
    public final boolean onChangeLocation(MutableLiveData<String> ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x2, which reruns only the checked states of the radio buttons.
     */
    public final boolean onChangeVisibility(MutableLiveData<Crag.Visibility> ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings: 0 is
        // the team name, 1 visibility, 2 summary and 3 name. Any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeLocation((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeVisibility((MutableLiveData<Crag.Visibility>) object, fieldId);
            case 2 :
                return onChangeCoordinates((LiveData<String>) object, fieldId);
            case 3 :
                return onChangeCragName((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable CragEditViewModel ViewModel) {
        // The field is written before the flag is set, so the next executeBindings reads the new
        // model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x10 is in every section mask, so a new model refreshes all views and listeners.
            // It does not reinstall the text watcher, which needs 0x20.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags under the lock means a change arriving during this
            // pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelSummaryValue = null;
        Crag.Visibility viewModelVisibilityValue = null;
        String viewModelSummaryText = null;
        String viewModelNameValue = null;
        int teamGroupVisibility = 0;
        String viewModelTeamNameText = null;
        boolean viewModelVisibilityValueDEMO = false;
        boolean viewModelSummaryValueNull = false;
        boolean viewModelVisibilityValueTEAM = false;
        boolean viewModelVisibilityValuePUBLIC = false;
        ClickHandler viewModelClickHandler = null;
        LiveData<String> viewModelSummary = null;
        boolean viewModelTeamNameValueNull = false;
        CragEditViewModel viewModel = mViewModel;
        LiveData<String> viewModelTeamName = null;
        String viewModelTeamNameValue = null;
        LiveData<Crag.Visibility> viewModelVisibility = null;
        LiveData<String> viewModelName = null;

        // 0x3f covers bits 0 to 5, which are all the sources that need the view model read.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getTeamName()
                    viewModelTeamName = viewModel.getTeamName();
                }
                // Re-points observation slot 0 to the current LiveData, or stops observing when it
                // is null. Later changes then reach onFieldChange with slot 0.
                updateLiveDataRegistration(0, viewModelTeamName);

                if (viewModelTeamName != null) {
                    // read viewModel.getTeamName().getValue()
                    viewModelTeamNameValue = viewModelTeamName.getValue();
                }

                viewModelTeamNameValueNull = viewModelTeamNameValue == null;
                if (viewModelTeamNameValueNull) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                }

                // the team group is hidden while no team name is set
                teamGroupVisibility = viewModelTeamNameValueNull ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x32L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getVisibility()
                    viewModelVisibility = viewModel.getVisibility();
                }
                updateLiveDataRegistration(1, viewModelVisibility);

                if (viewModelVisibility != null) {
                    // read viewModel.getVisibility().getValue()
                    viewModelVisibilityValue = viewModelVisibility.getValue();
                }

                // These are identity checks against enum constants. A null visibility leaves all
                // three radio buttons unchecked, and at most one can be checked.
                viewModelVisibilityValueTEAM = (viewModelVisibilityValue) == (Crag.Visibility.TEAM);
                viewModelVisibilityValueDEMO = (viewModelVisibilityValue) == (Crag.Visibility.DEMO);
                viewModelVisibilityValuePUBLIC = (viewModelVisibilityValue) == (Crag.Visibility.PUBLIC);
            }
            if ((dirtyFlags & 0x30L) != 0 && viewModel != null) {
                // setValue would return null for a null model. The null check here already skips
                // the call, leaving viewModelClickHandler null, so the listeners below are
                // cleared.
                viewModelClickHandler = ((clickHandler == null) ? (clickHandler = new ClickHandler()) : clickHandler).setValue(viewModel);
            }
            if ((dirtyFlags & 0x34L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getSummary()
                    viewModelSummary = viewModel.getSummary();
                }
                updateLiveDataRegistration(2, viewModelSummary);

                if (viewModelSummary != null) {
                    // read viewModel.getSummary().getValue()
                    viewModelSummaryValue = viewModelSummary.getValue();
                }

                viewModelSummaryValueNull = viewModelSummaryValue == null;
                dirtyFlags |= viewModelSummaryValueNull ? 0x80L : 0x40L;
            }
            if ((dirtyFlags & 0x38L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getName()
                    viewModelName = viewModel.getName();
                }
                updateLiveDataRegistration(3, viewModelName);

                if (viewModelName != null) {
                    // read viewModel.getName().getValue()
                    viewModelNameValue = viewModelName.getValue();
                }
            }
        }
        // A missing summary shows the select string, read from coordinatesValue's resources,
        // instead of blank text. For example, a null summary shows R.string.select, while a
        // summary "59.1, 10.2" is shown as is.
        if ((dirtyFlags & 0x34L) != 0) {
            // read viewModel.getSummary().getValue() == null ? @string/select : viewModel.getSummary().getValue()
            viewModelSummaryText = viewModelSummaryValueNull ? coordinatesValue.getResources().getString(R.string.select) : viewModelSummaryValue;
        }
        // Same fallback for the team name, which is shown in locationValue.
        if ((dirtyFlags & 0x31L) != 0) {
            // read viewModel.getTeamName().getValue() == null ? @string/select : viewModel.getTeamName().getValue()
            viewModelTeamNameText = viewModelTeamNameValueNull ? locationValue.getResources().getString(R.string.select) : viewModelTeamNameValue;
        }
        // batch finished
        if ((dirtyFlags & 0x34L) != 0) {
            TextViewBindingAdapter.setText(this.coordinatesValue, viewModelSummaryText);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // Runs when the name or the model changes. The adapter skips text equal to what the
            // view already holds, so an edit echoed back through the view model does not reset the
            // input.
            TextViewBindingAdapter.setText(this.cragNameInput, viewModelNameValue);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.cragNameInput, null, null, null, cragNameCallback);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // Each of the six views passes itself to the shared handler, so one listener serves
            // all of them.
            this.coordinatesEditButton.setOnClickListener(viewModelClickHandler);
            this.locationEditButton.setOnClickListener(viewModelClickHandler);
            this.teamEditButton.setOnClickListener(viewModelClickHandler);
            this.demoRadio.setOnClickListener(viewModelClickHandler);
            this.publicRadio.setOnClickListener(viewModelClickHandler);
            this.teamRadio.setOnClickListener(viewModelClickHandler);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // The team name drives both the group's visibility and the value text, so both update
            // under the same mask.
            this.locationGroup.setVisibility(teamGroupVisibility);
            TextViewBindingAdapter.setText(this.locationValue, viewModelTeamNameText);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // Only the radio button whose constant equals the current visibility is checked.
            CompoundButtonBindingAdapter.setChecked(this.demoRadio, viewModelVisibilityValueDEMO);
            CompoundButtonBindingAdapter.setChecked(this.publicRadio, viewModelVisibilityValuePUBLIC);
            CompoundButtonBindingAdapter.setChecked(this.teamRadio, viewModelVisibilityValueTEAM);
        }
    }

    // Listener Stub Implementations
    public static class ClickHandler implements View.OnClickListener {
        /**
         * Model that clicks are forwarded to; it is replaced through setValue on each model
         * change.
         */
        public CragEditViewModel value;
        public ClickHandler setValue(CragEditViewModel value) {
            this.value = value;
            // Returning null for a null model lets a caller clear listeners in a single
            // expression.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Assumes setValue received a non-null model. executeBindings installs this handler
            // only in that case.
            this.value.onVisibilityChecked(view);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getTeamName()
        flag 1 (0x2L): viewModel.getVisibility()
        flag 2 (0x4L): viewModel.getSummary()
        flag 3 (0x8L): viewModel.getName()
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
        flag 6 (0x40L): viewModel.getSummary().getValue() != null
        flag 7 (0x80L): viewModel.getSummary().getValue() == null
        flag 8 (0x100L): viewModel.getTeamName().getValue() != null
        flag 9 (0x200L): viewModel.getTeamName().getValue() == null
        flag 10 (0x400L): viewModel.getTeamName().getValue() != null
        flag 11 (0x800L): viewModel.getTeamName().getValue() == null
    flag mapping end*/
}
