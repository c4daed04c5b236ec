/*
 * Shows the climber's boulder, sport and trad grading systems in three text views. The binding
 * observes the view model's climber LiveData in slot 0. A climber change, a new view model or a
 * full invalidation sets a dirty bit and requests a rebind. executeBindings then re-reads the
 * climber and rewrites all three texts together. A grading system that is null, or no climber at
 * all, shows the select string instead.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.login.OnboardingViewModel;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Climber;

public class OnboardingGradingSystemsBindingImpl extends OnboardingGradingSystemsBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Views listed here are found by id. Slots 0 to 3, the root and the three grade texts,
        // come from layout tags. The slot numbers must match the casts in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.onboarding_grading_system_boulder, 5);
        sViewsWithIds.put(R.id.boulder_text, 6);
        sViewsWithIds.put(R.id.boulder_grade_text, 7);
        sViewsWithIds.put(R.id.onboarding_grading_system_sport, 8);
        sViewsWithIds.put(R.id.sport_text, 9);
        sViewsWithIds.put(R.id.sport_grade_text, 10);
        sViewsWithIds.put(R.id.onboarding_grading_system_trad, 11);
        sViewsWithIds.put(R.id.trad_text, 12);
        sViewsWithIds.put(R.id.trad_grade_text, 13);
        sViewsWithIds.put(R.id.grading_systems_continue_button, 14);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final TextView boulderGradeText;
    @NonNull
    public final TextView sportGradeText;
    @NonNull
    public final TextView tradGradeText;

    public OnboardingGradingSystemsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the slot count, one more than the highest slot, 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    public OnboardingGradingSystemsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 reserves a single observer slot, used for the climber LiveData.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.Button) bindings[14]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[4]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.boulderGradeText = (android.widget.TextView) bindings[1];
        this.boulderGradeText.setTag(null);
        this.sportGradeText = (android.widget.TextView) bindings[2];
        this.sportGradeText.setTag(null);
        this.tradGradeText = (android.widget.TextView) bindings[3];
        this.tradGradeText.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with 0x4, so the first pass binds all
        // three texts.
        invalidateAll();
    }

    /**
     * Sets 0x2 so the next pass moves the slot 0 registration to the new model's climber LiveData.
     */
    @Override
    public void setViewModel(@Nullable OnboardingViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * 0x4 lies in the 0x7 mask that guards every read and write, so a full invalidation rebinds
     * everything.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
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
     * Only local id 0, the climber LiveData, is registered; any other id is ignored.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeClimber((MutableLiveData<Climber>) object, fieldId);
        }
        return false;
    }
    /**
     * LiveData changes arrive with fieldId 0. Returning true makes ViewDataBinding request a
     * rebind.
     */
    public final boolean onChangeClimber(MutableLiveData<Climber> Climber, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and clearing the flags under the lock lets a change that arrives during this
        // pass set bits for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean climberGradingSystemTradEmptyClimberGradingSystemTradNulljavaLangStringEmpty = false;
        Climber climber = null;
        java.lang.String climberGradingSystemBoulder = null;
        boolean climberGradingSystemSportEmptyClimberGradingSystemSportNulljavaLangStringEmpty = false;
        java.lang.String climberGradingSystemSport = null;
        java.lang.String climberGradingSystemTrad = null;
        LiveData<Climber> viewModelClimber = null;
        OnboardingViewModel viewModel = mViewModel;
        boolean climberGradingSystemBoulderEmptyClimberGradingSystemBoulderNulljavaLangStringEmpty = false;

        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.climber
                    viewModelClimber = viewModel.getClimber();
                }
                // Called on every pass so a new view model's climber LiveData replaces the old one
                // in slot 0.
                updateLiveDataRegistration(0, viewModelClimber);


                if (viewModelClimber != null) {
                    // read viewModel.climber.getValue()
                    climber = viewModelClimber.getValue();
                }


                // With no climber, all three strings stay null, so all three texts show the select
                // string.
                if (climber != null) {
                    // read viewModel.climber.getValue().gradingSystemSport
                    climberGradingSystemSport = climber.gradingSystemSport;
                    // read viewModel.climber.getValue().gradingSystemTrad
                    climberGradingSystemTrad = climber.gradingSystemTrad;
                    // read viewModel.climber.getValue().gradingSystemBoulder
                    climberGradingSystemBoulder = climber.gradingSystemBoulder;
                }


                // read (viewModel.climber.getValue().gradingSystemSport) == (null)
                climberGradingSystemSportEmptyClimberGradingSystemSportNulljavaLangStringEmpty = (climberGradingSystemSport) == (null);
                // read (viewModel.climber.getValue().gradingSystemTrad) == (null)
                climberGradingSystemTradEmptyClimberGradingSystemTradNulljavaLangStringEmpty = (climberGradingSystemTrad) == (null);
                // read (viewModel.climber.getValue().gradingSystemBoulder) == (null)
                climberGradingSystemBoulderEmptyClimberGradingSystemBoulderNulljavaLangStringEmpty = (climberGradingSystemBoulder) == (null);
            // The bit pairs 0x100/0x80 for sport, 0x10/0x8 for trad and 0x40/0x20 for boulder
            // record whether each text takes the fallback or the stored value.
            if((dirtyFlags & 0x7L) != 0) {
                if(climberGradingSystemSportEmptyClimberGradingSystemSportNulljavaLangStringEmpty) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(climberGradingSystemTradEmptyClimberGradingSystemTradNulljavaLangStringEmpty) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(climberGradingSystemBoulderEmptyClimberGradingSystemBoulderNulljavaLangStringEmpty) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }

        // Each grading system variable is overwritten with its display value. Only null triggers
        // the fallback, so an empty string is shown as empty text. Example: a climber with
        // gradingSystemBoulder null and gradingSystemSport set shows select in boulderGradeText
        // and the sport value in sportGradeText.
        if ((dirtyFlags & 0x7L) != 0) {

                // read (viewModel.climber.getValue().gradingSystemSport) == (null) ? @string/select : viewModel.climber.getValue().gradingSystemSport
                climberGradingSystemSport = ((climberGradingSystemSportEmptyClimberGradingSystemSportNulljavaLangStringEmpty) ? (this.sportGradeText.getResources().getString(R.string.select)) : (climberGradingSystemSport));
                // read (viewModel.climber.getValue().gradingSystemTrad) == (null) ? @string/select : viewModel.climber.getValue().gradingSystemTrad
                climberGradingSystemTrad = ((climberGradingSystemTradEmptyClimberGradingSystemTradNulljavaLangStringEmpty) ? (this.tradGradeText.getResources().getString(R.string.select)) : (climberGradingSystemTrad));
                // read (viewModel.climber.getValue().gradingSystemBoulder) == (null) ? @string/select : viewModel.climber.getValue().gradingSystemBoulder
                climberGradingSystemBoulder = ((climberGradingSystemBoulderEmptyClimberGradingSystemBoulderNulljavaLangStringEmpty) ? (this.boulderGradeText.getResources().getString(R.string.select)) : (climberGradingSystemBoulder));
        }
        // All three texts are written together because the climber is a single LiveData, so a
        // change to any one field rewrites each of them.
        if ((dirtyFlags & 0x7L) != 0) {

            TextViewBindingAdapter.setText(this.boulderGradeText, climberGradingSystemBoulder);
            TextViewBindingAdapter.setText(this.sportGradeText, climberGradingSystemSport);
            TextViewBindingAdapter.setText(this.tradGradeText, climberGradingSystemTrad);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
