/*
 * Binds the add-team screen: it maps the inflated views, observes three LiveData fields of
 * CragMaintainerViewModel and writes them into the name field, the income text, the invite
 * description and the members group. setViewModel, onFieldChange and invalidateAll only set bits
 * in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * object lock, re-reads only the values whose bits are set and updates the matching views. The
 * name field is two-way, because nameChangedListener writes each edit back into teamName. The team
 * id is read with a plain call and is not observed.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import kotlin.Pair;

import app.climber.addmember.CragMaintainerViewModel;

import com.sollevik.sollevik.R;

/**
 * Binds the add-team screen. Dirty bits: 0x1 teamName, 0x2 cragName, 0x4 paymentPolicy, 0x8
 * viewModel, 0x10 full invalidation. Higher bits are set only inside executeBindings to pick
 * branch results.
 */
public class AddTeamBindingImpl extends AddTeamBinding  {

    /**
     * No included layouts, so mapBindings has no nested bindings to build.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to their slots in the bindings array. Slots 0 to 4 (the scroll view,
     * nameEdit, incomeValue, membersGroup and inviteDescription) are found through layout tags and
     * are not listed here. Every slot number must agree with the casts in the constructor.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_title, 5);
        sViewsWithIds.put(R.id.income_title, 6);
        sViewsWithIds.put(R.id.income_divider, 7);
        sViewsWithIds.put(R.id.members_title, 8);
        sViewsWithIds.put(R.id.members_divider, 9);
        sViewsWithIds.put(R.id.invited_members_title, 10);
        sViewsWithIds.put(R.id.invited_members_divider, 11);
        sViewsWithIds.put(R.id.climbers_title, 12);
        sViewsWithIds.put(R.id.entry_header_container, 13);
        sViewsWithIds.put(R.id.icon, 14);
        sViewsWithIds.put(R.id.climbers_recycler, 15);
        sViewsWithIds.put(R.id.add_button, 16);
        sViewsWithIds.put(R.id.progress_container, 17);
    }
    @NonNull
    public final NestedScrollView scrollView;

    public AddTeamBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the slot count, one more than the highest slot, 17, used by progressContainer.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    public AddTeamBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed LiveData fields: teamName, cragName and paymentPolicy, ids
        // 0 to 2.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[16]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (androidx.constraintlayout.widget.Group) bindings[3]
            , (android.widget.LinearLayout) bindings[17]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            );
        this.incomeValue.setTag(null);
        this.inviteDescription.setTag(null);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.membersGroup.setTag(null);
        this.nameEdit.setTag(null);
        // Stores this binding on the root view so DataBindingUtil.getBinding can return it.
        setRootTag(root);
        // Runs after the field initializers, so it replaces the all-ones start value of
        // mDirtyFlags with 0x10. The first pass then fills every view and installs the name text
        // watcher.
        invalidateAll();
    }

    /**
     * Bit 0x8 lies in the 0x19, 0x1c, 0x1a and 0x18 masks. A new model therefore re-reads
     * teamName, paymentPolicy, the team id and the crag name, and moves all three LiveData
     * registrations to the new model.
     */
    @Override
    public void setViewModel(@Nullable CragMaintainerViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Assigns instead of OR-ing, because 0x10 lies in each of the 0x19, 0x1c, 0x1a and 0x18 masks
     * and so already covers any pending bits.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Called by ViewDataBinding when a registered LiveData emits. Returning true makes it request
     * a rebind; returning false ignores the change.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field ids are the slots given to updateLiveDataRegistration: 0 teamName, 1
                // cragName, 2 paymentPolicy. Changing one side without the other routes changes to
                // the wrong flag.
                return onChangeViewModelName((MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeMembersData((LiveData<Pair<java.lang.String, java.lang.String>>) object, fieldId);
            case 1 :
                return onChangeNameData((LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * LiveData changes arrive with fieldId 0. Any other id leaves the flags unchanged and returns
     * false.
     */
    public final boolean onChangeViewModelName(MutableLiveData<java.lang.String> ViewModelName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x2, which of the branch masks lies only in 0x1a. A crag name change therefore rebuilds
     * the invite description and nothing else.
     */
    public final boolean onChangeNameData(LiveData<java.lang.String> NameData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x4, which selects the 0x1c branch alone and so refreshes only incomeValue.
     */
    public final boolean onChangeMembersData(LiveData<Pair<java.lang.String, java.lang.String>> MembersData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * The flags are copied and cleared under the lock before any view work. A change that lands
     * during this pass sets fresh bits and triggers another pass instead of being lost.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int androidXDatabindingViewDataBindingSafeUnboxViewModelGetTeamIdInt0 = 0;
        LiveData<java.lang.String> viewModelGetCragName = null;
        java.lang.String viewModelName = null;
        Pair<java.lang.String, java.lang.String> membersDataGetView = null;
        boolean androidXDatabindingViewDataBindingSafeUnboxMembersDataGetViewBoolean0 = false;
        CragMaintainerViewModel viewModel = mViewModel;
        MutableLiveData<java.lang.String> viewModelName_ = null;
        java.lang.String viewModelGetCragNameDataString = null;
        java.lang.String viewModelPaymentPolicyViewViewModelPaymentPolicyGetViewString = null;
        LiveData<Pair<java.lang.String, java.lang.String>> viewModelPaymentPolicy = null;
        java.lang.String membersDataView = null;
        java.lang.String viewModelGetPaymentPolicyViewViewModelGetPaymentPolicyGetViewString = null;
        int viewModelGetTeamIdInt1 = 0;
        int androidXDatabindingViewDataBindingSafeUnboxViewModelGetTeamIdInt01 = 0;
        java.lang.String viewModelGetPaymentPolicyGetView = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.teamName
                        viewModelName_ = viewModel.getTeamName();
                    }
                    // Points slot 0 at the current teamName LiveData so its later changes reach
                    // onFieldChange with local id 0. This must run on every re-read so that a new
                    // model's LiveData replaces the old one.
                    updateLiveDataRegistration(0, viewModelName_);


                    if (viewModelName_ != null) {
                        viewModelName = viewModelName_.getValue();
                    }
            }
            // 0x1c means paymentPolicy, viewModel or full invalidation.
            if ((dirtyFlags & 0x1cL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.paymentPolicy
                        viewModelPaymentPolicy = viewModel.getPaymentPolicy();
                    }
                    updateLiveDataRegistration(2, viewModelPaymentPolicy);


                    // A null anywhere along viewModel, paymentPolicy, its value or the pair's
                    // second element leaves viewModelGetPaymentPolicyGetView null, which sets the
                    // fallback flag below. For example, a value whose second element is null makes
                    // incomeValue show the select string.
                    if (viewModelPaymentPolicy != null) {
                        membersDataGetView = viewModelPaymentPolicy.getValue();
                    }


                    if (membersDataGetView != null) {
                        viewModelGetPaymentPolicyGetView = membersDataGetView.getSecond();
                    }


                    androidXDatabindingViewDataBindingSafeUnboxMembersDataGetViewBoolean0 = (viewModelGetPaymentPolicyGetView) == (null);
                if((dirtyFlags & 0x1cL) != 0) {
                    // 0x400 records the fallback branch and 0x200 the paymentPolicy branch.
                    if(androidXDatabindingViewDataBindingSafeUnboxMembersDataGetViewBoolean0) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    // With no view model the id stays 0, so the screen is bound as it is for a new
                    // team.
                    if (viewModel != null) {
                        // read viewModel.getTeamId()
                        androidXDatabindingViewDataBindingSafeUnboxViewModelGetTeamIdInt0 = viewModel.getTeamId();
                    }

                if((dirtyFlags & 0x18L) != 0) {
                    // Example: team id 7 takes the else branches, setting 0x20 and 0x800 here and
                    // 0x80 below. inviteDescription then uses invite_members_description,
                    // membersGroup gets 8 (View.GONE) and nameEdit is disabled. Id 0 sets 0x40,
                    // 0x1000 and 0x100, and yields View.VISIBLE (0) and an enabled field.
                    if(androidXDatabindingViewDataBindingSafeUnboxViewModelGetTeamIdInt0 == 0) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x800L;
                    }
                }
                // 0x100 or 0x80 decides which description string is built. A crag name change
                // reaches this test without 0x18, so only these bits are set.
                if((dirtyFlags & 0x1aL) != 0) {
                    if(androidXDatabindingViewDataBindingSafeUnboxViewModelGetTeamIdInt0 == 0) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                    // members group is only visible for a new team (team id 0)
                    viewModelGetTeamIdInt1 = ((androidXDatabindingViewDataBindingSafeUnboxViewModelGetTeamIdInt0) == (0)) ? (0) : (8);
                    // the name can only be edited for a new team
                    androidXDatabindingViewDataBindingSafeUnboxViewModelGetTeamIdInt01 = ((androidXDatabindingViewDataBindingSafeUnboxViewModelGetTeamIdInt0) == (0)) ? (1) : (0);
            }
            // Runs only when a description branch bit was set. cragName is therefore read, and its
            // slot 1 registration refreshed, only on crag name, view model or full invalidation
            // changes, not on team name or payment policy changes.
            if ((dirtyFlags & 0x180L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.cragName
                        viewModelGetCragName = viewModel.getCragName();
                    }
                    updateLiveDataRegistration(1, viewModelGetCragName);


                    if (viewModelGetCragName != null) {
                        viewModelGetCragNameDataString = viewModelGetCragName.getValue();
                    }
            }
        }

        // Only one of these two strings is built, each with the crag name as its format argument,
        // following the choice made at the team id test.
        if ((dirtyFlags & 0x100L) != 0) {
                viewModelPaymentPolicyViewViewModelPaymentPolicyGetViewString = this.inviteDescription.getResources().getString(R.string.invite_members_new_team_description, viewModelGetCragNameDataString);
        }
        if ((dirtyFlags & 0x80L) != 0) {
                viewModelGetPaymentPolicyViewViewModelGetPaymentPolicyGetViewString = this.inviteDescription.getResources().getString(R.string.invite_members_description, viewModelGetCragNameDataString);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

                // falls back to @string/select when viewModel.paymentPolicy.getValue().d() is null
                membersDataView = ((androidXDatabindingViewDataBindingSafeUnboxMembersDataGetViewBoolean0) ? (this.incomeValue.getResources().getString(R.string.select)) : (viewModelGetPaymentPolicyGetView));
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            TextViewBindingAdapter.setText(this.incomeValue, membersDataView);
        }
        // Repeats the team id test to choose between the two strings built above.
        if ((dirtyFlags & 0x1aL) != 0) {

            TextViewBindingAdapter.setText(this.inviteDescription, ((androidXDatabindingViewDataBindingSafeUnboxViewModelGetTeamIdInt0) == (0)) ? viewModelPaymentPolicyViewViewModelPaymentPolicyGetViewString : viewModelGetPaymentPolicyViewViewModelGetPaymentPolicyGetViewString);
        }
        // Visibility and enabled state refresh only on 0x18, because the team id is read with a
        // plain call. A team id change inside the model shows here only after setViewModel or
        // invalidateAll.
        if ((dirtyFlags & 0x18L) != 0) {

            this.membersGroup.setVisibility(viewModelGetTeamIdInt1);
            this.nameEdit.setEnabled((androidXDatabindingViewDataBindingSafeUnboxViewModelGetTeamIdInt01) != 0);
        }
        // When typing updates teamName through nameChangedListener, this line runs again with the
        // text the field already holds. TextViewBindingAdapter.setText leaves the field alone when
        // the contents match, which keeps the cursor in place.
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.nameEdit, viewModelName);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // The watcher is installed only on a full invalidation, which happens once after
            // construction; partial passes do not touch it.
            TextViewBindingAdapter.setTextWatcher(this.nameEdit, null, null, null, nameChangedListener);
        }
    }
    // Writes the edited team name back to viewModel.teamName
    public InverseBindingListener nameChangedListener = new InverseBindingListener(){
        // Called by the text watcher after each edit. The edit is dropped when the view model or
        // its teamName LiveData is null. setValue must run on the main thread, which holds for
        // text watcher callbacks.
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(nameEdit);
            // viewModel
            CragMaintainerViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.teamName
            MutableLiveData<java.lang.String> viewModelName_ = null;
            // viewModel.teamName != null
            boolean viewModelNameJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelName_ = viewModel.getTeamName();

                viewModelNameJavaLangObjectNull = (viewModelName_) != (null);
                if (viewModelNameJavaLangObjectNull) {




                    viewModelName_.setValue(callbackArg_0);
                }
            }
        }
    };
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
