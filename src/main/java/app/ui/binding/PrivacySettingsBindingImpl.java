/*
 * Ties two switches to the Boolean LiveData showActivity and promotionalEmails of
 * OnboardingViewModel in both directions. Model changes set dirty bits: 0x1 for showActivity, 0x2
 * for promotionalEmails, 0x4 for the view model and 0x8 for full invalidation. executeBindings
 * then updates only the switch whose bits are set. User toggles go through the inverse listeners,
 * which write the new state back into the LiveData, and that marks the same switch dirty again.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.login.OnboardingViewModel;

import com.sollevik.sollevik.R;

public class PrivacySettingsBindingImpl extends PrivacySettingsBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 0 to 2, the root and the two switches, come from layout tags. The ids here fill
        // slots 3 to 5 and must match the constructor casts.
        sViewsWithIds.put(R.id.skip_button, 3);
        sViewsWithIds.put(R.id.skip_text, 4);
        sViewsWithIds.put(R.id.privacy_settings_continue_button, 5);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final Switch firstSwitch;
    @NonNull
    public final Switch secondSwitch;

    public PrivacySettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public PrivacySettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 reserves the observer slots for showActivity (0) and promotionalEmails (1).
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstSwitch = (android.widget.Switch) bindings[1];
        this.firstSwitch.setTag(null);
        this.secondSwitch = (android.widget.Switch) bindings[2];
        this.secondSwitch.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with 0x8, so the first pass sets both
        // switches and installs both inverse listeners.
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable OnboardingViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * 0x8 lies in every mask executeBindings tests, so assigning it alone rebinds all views and
     * reinstalls the listeners.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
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
     * Local ids follow the updateLiveDataRegistration slots: 0 is showActivity and 1 is
     * promotionalEmails. Returning true requests a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFirstLiveData((MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeSecondLiveData((MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeFirstLiveData(MutableLiveData<java.lang.Boolean> FirstLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSecondLiveData(MutableLiveData<java.lang.Boolean> SecondLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Flags are taken and cleared under the lock first, so a toggle that lands during the pass is
     * bound on the next one.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelSecondLiveDataBooleanTrue = false;
        boolean viewModelFirstLiveDataBooleanTrue = false;
        OnboardingViewModel viewModel = mViewModel;
        LiveData<java.lang.Boolean> viewModelSecondLiveData = null;
        LiveData<java.lang.Boolean> viewModelFirstLiveData = null;

        if ((dirtyFlags & 0xfL) != 0) {

                // 0xd covers showActivity, the view model or full invalidation; 0xe below covers
                // the same with promotionalEmails.
                if ((dirtyFlags & 0xdL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showActivity
                            viewModelFirstLiveData = viewModel.getShowActivity();
                        }
                        // Refreshed on each read so that slot 0 follows the current model's
                        // LiveData.
                        updateLiveDataRegistration(0, viewModelFirstLiveData);


                        // read ViewDataBinding.safeUnbox(viewModel.showActivity.getValue())
                        viewModelFirstLiveDataBooleanTrue = ViewDataBinding.safeUnbox(viewModelFirstLiveData != null ? viewModelFirstLiveData.getValue() : null);
                }
                if ((dirtyFlags & 0xeL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.promotionalEmails
                            viewModelSecondLiveData = viewModel.getPromotionalEmails();
                        }
                        updateLiveDataRegistration(1, viewModelSecondLiveData);


                        // read ViewDataBinding.safeUnbox(viewModel.promotionalEmails.getValue())
                        viewModelSecondLiveDataBooleanTrue = ViewDataBinding.safeUnbox(viewModelSecondLiveData != null ? viewModelSecondLiveData.getValue() : null);
                }
        }
        // safeUnbox turns a null view model, LiveData or value into false, so in each of those
        // cases the switch is shown off. setChecked does nothing when the switch already has that
        // state, which ends the loop started by a user toggle.
        if ((dirtyFlags & 0xdL) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.firstSwitch, viewModelFirstLiveDataBooleanTrue);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Installed only on full invalidation. The null argument means no plain
            // OnCheckedChangeListener, only the inverse listener that writes back to the model.
            CompoundButtonBindingAdapter.setListeners(this.firstSwitch, null, firstSwitchListener);
            CompoundButtonBindingAdapter.setListeners(this.secondSwitch, null, secondSwitchListener);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.secondSwitch, viewModelSecondLiveDataBooleanTrue);
        }
    }
    // Writes the first switch state back to viewModel.showActivity
    public InverseBindingListener firstSwitchListener = new InverseBindingListener(){
        // Runs after the switch changes. The new state is dropped when there is no view model or
        // no showActivity LiveData.
        @Override
        public void onChange() {
            boolean callbackArg_0 = firstSwitch.isChecked();
            // viewModel.showActivity
            MutableLiveData<java.lang.Boolean> viewModelFirstLiveData = null;
            // viewModel.showActivity != null
            boolean viewModelFirstLiveDataJavaLangObjectNull = false;
            // viewModel
            OnboardingViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelFirstLiveData = viewModel.getShowActivity();

                viewModelFirstLiveDataJavaLangObjectNull = (viewModelFirstLiveData) != (null);
                if (viewModelFirstLiveDataJavaLangObjectNull) {




                    viewModelFirstLiveData.setValue(callbackArg_0);
                }
            }
        }
    };
    // Writes the second switch state back to viewModel.promotionalEmails
    public InverseBindingListener secondSwitchListener = new InverseBindingListener(){
        // Works as firstSwitchListener does, but for promotionalEmails. setValue must run on the
        // main thread, which holds for check change callbacks.
        @Override
        public void onChange() {
            boolean callbackArg_0 = secondSwitch.isChecked();
            // viewModel.promotionalEmails != null
            boolean viewModelSecondLiveDataJavaLangObjectNull = false;
            // viewModel
            OnboardingViewModel viewModel = mViewModel;
            // viewModel.promotionalEmails
            MutableLiveData<java.lang.Boolean> viewModelSecondLiveData = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSecondLiveData = viewModel.getPromotionalEmails();

                viewModelSecondLiveDataJavaLangObjectNull = (viewModelSecondLiveData) != (null);
                if (viewModelSecondLiveDataJavaLangObjectNull) {




                    viewModelSecondLiveData.setValue(callbackArg_0);
                }
            }
        }
    };
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
