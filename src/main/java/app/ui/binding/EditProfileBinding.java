/*
 * Keeps the profile-editing screen and a ProfileViewModel in step in both directions. Observers on
 * the model's gender label, disciplines, climber and public-profile LiveData set bits in
 * dirtyFlags through onFieldChange. executeBindings then takes and clears those bits and refreshes
 * only the views whose masks match. In the other direction, the InverseBindingListener fields read
 * each edited view and write the value into the current Climber or into the public-profile
 * LiveData. Those listeners are attached only during a pass that carries the 0x20 bit from
 * invalidateAll, which the constructor calls.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.profile2.ProfileViewModel;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Climber;
import com.facebook.drawee.view.SimpleDraweeView;

public class EditProfileBinding extends DrawerBinding  {
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Id-mapped views fill slots 17 to 27 of the bindings array; slots 0 to 16 are filled without
     * this table and are read by index in the constructor.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.coordinator, 17);
        sViewsWithIds.put(R.id.background_image, 18);
        sViewsWithIds.put(R.id.background_camera, 19);
        sViewsWithIds.put(R.id.profile_image, 20);
        sViewsWithIds.put(R.id.profile_camera, 21);
        sViewsWithIds.put(R.id.gender, 22);
        sViewsWithIds.put(R.id.genres, 23);
        sViewsWithIds.put(R.id.grading_system_boulder, 24);
        sViewsWithIds.put(R.id.grading_system_sport, 25);
        sViewsWithIds.put(R.id.grading_system_trad, 26);
        sViewsWithIds.put(R.id.high_res_topos_container, 27);
    }
    // views
    public final LinearLayout rootLayout;
    /**
     * The boulder, sport and trad views show the climber's grading systems, or the select text
     * when a system is null.
     */
    public final TextView boulderText;
    public final TextView sportText;
    public final TextView tradText;
    // listeners
    public InverseBindingListener switchListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Pushes the switch state into the public-profile LiveData; if the view model or that
            // LiveData is null, the change is dropped. setValue notifies the observer registered
            // in slot 3, if it is active, which marks bit 0x8 so that the next pass sets the
            // switch from the stored value.
            boolean switchChecked = toggleSwitch.isChecked();
            boolean viewModelJavaLangObjectNull = false;
            boolean viewModelGetPublicProfileJavaLangObjectNull = false;
            MutableLiveData<Boolean> viewModelGetPublicProfile = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetPublicProfile = viewModel.getPublicProfile();
                viewModelGetPublicProfileJavaLangObjectNull = (viewModelGetPublicProfile) != (null);
                if (viewModelGetPublicProfileJavaLangObjectNull) {
                    viewModelGetPublicProfile.setValue(switchChecked);
                }
            }
        }
    };
    /**
     * Each text listener below follows one pattern: it reads its view's text, looks up the climber
     * held by the view model, and calls one setter. If the view model, its climber LiveData or the
     * climber value is null, the edit is dropped. None of them calls setValue on the climber
     * LiveData, so these writes do not request a pass from here.
     */
    public InverseBindingListener currentPasswordListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String currentPasswordFieldTextToString = null;

            // The text is read first, so it is taken even when the null checks below end up
            // storing it nowhere.
            currentPasswordFieldTextToString = TextViewBindingAdapter.getTextString(currentPasswordField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.getValue();
                }
            }
            if ((climber) != (null)) {
                climber.setCurrentPassword(currentPasswordFieldTextToString);
            }
        }
    };
    /**
     * Stores the password field through setPassword, kept apart from the current-password and
     * confirmation values.
     */
    public InverseBindingListener passwordListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String passwordFieldTextToString = null;

            passwordFieldTextToString = TextViewBindingAdapter.getTextString(passwordField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.getValue();
                }
            }
            if ((climber) != (null)) {
                climber.setPassword(passwordFieldTextToString);
            }
        }
    };
    /**
     * Stores the confirmation field through setPasswordConfirmation, so both password entries sit
     * on the same climber object.
     */
    public InverseBindingListener passwordConfirmationListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String passwordConfirmationFieldTextToString = null;

            passwordConfirmationFieldTextToString = TextViewBindingAdapter.getTextString(passwordConfirmationField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.getValue();
                }
            }
            if ((climber) != (null)) {
                climber.setPasswordConfirmation(passwordConfirmationFieldTextToString);
            }
        }
    };
    /**
     * Both this listener and homeTownFieldListener call setHomeTown, so whichever of the two views
     * was edited last decides the stored home town; executeBindings fills both views from the same
     * getHomeTown value.
     */
    public InverseBindingListener homeTownTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String homeTownTextTextToString = null;

            homeTownTextTextToString = TextViewBindingAdapter.getTextString(homeTownText);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.getValue();
                }
            }
            if ((climber) != (null)) {
                climber.setHomeTown(homeTownTextTextToString);
            }
        }
    };
    /**
     * Stores the first-name field; statusText, which joins both names, changes only on a later
     * pass that includes a climber bit.
     */
    public InverseBindingListener firstNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String firstNameFieldTextToString = null;

            firstNameFieldTextToString = TextViewBindingAdapter.getTextString(firstNameField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.getValue();
                }
            }
            if ((climber) != (null)) {
                climber.setFirstName(firstNameFieldTextToString);
            }
        }
    };
    /**
     * Stores the last-name field through setLastName.
     */
    public InverseBindingListener lastNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String lastNameFieldTextToString = null;

            lastNameFieldTextToString = TextViewBindingAdapter.getTextString(lastNameField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.getValue();
                }
            }
            if ((climber) != (null)) {
                climber.setLastName(lastNameFieldTextToString);
            }
        }
    };
    /**
     * Stores the email field through setEmail.
     */
    public InverseBindingListener emailListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String emailFieldTextToString = null;

            emailFieldTextToString = TextViewBindingAdapter.getTextString(emailField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.getValue();
                }
            }
            if ((climber) != (null)) {
                climber.setEmail(emailFieldTextToString);
            }
        }
    };
    /**
     * Second writer of the home town, paired with homeTownTextListener above.
     */
    public InverseBindingListener homeTownFieldListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String homeTownFieldTextToString = null;

            homeTownFieldTextToString = TextViewBindingAdapter.getTextString(homeTownField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.getValue();
                }
            }
            if ((climber) != (null)) {
                climber.setHomeTown(homeTownFieldTextToString);
            }
        }
    };

    /**
     * These views are filled from the climber in executeBindings, and each one has a matching
     * listener above that sends edits back.
     */
    public final TextView homeTownText;
    public final EditText currentPasswordField;
    public final EditText passwordField;
    public final EditText passwordConfirmationField;
    public final EditText firstNameField;
    public final EditText lastNameField;
    public final EditText emailField;
    public final EditText homeTownField;
    public final TextView genderText;
    public final TextView genresText;
    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;

    /**
     * 28 slots cover indices 0 to 27, the positional views plus the id-mapped ones in
     * sViewsWithIds.
     */
    public EditProfileBinding(DataBindingComponent bindingComponent,  View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, INCLUDES, sViewsWithIds));
    }
    public EditProfileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of LiveData slots this binding observes, indices 0 to 3 in
        // onFieldChange. The base class receives these views, and drawerLayout, toggleSwitch and
        // statusText used below are inherited fields filled from them.
        super(bindingComponent,root,4
            , (FrameLayout) bindings[19]
            , (SimpleDraweeView) bindings[18]
            , (CoordinatorLayout) bindings[17]
            , (DrawerLayout) bindings[0]
            , (RelativeLayout) bindings[22]
            , (RelativeLayout) bindings[23]
            , (RelativeLayout) bindings[24]
            , (RelativeLayout) bindings[25]
            , (RelativeLayout) bindings[26]
            , (RelativeLayout) bindings[27]
            , (Switch) bindings[13]
            , (FrameLayout) bindings[21]
            , (SimpleDraweeView) bindings[20]
            , (TextView) bindings[2]
        );
        // Clearing the tags after mapBindings has found the views leaves setTag free for other
        // uses of these views.
        this.drawerLayout.setTag(null);
        this.toggleSwitch.setTag(null);
        this.rootLayout = (LinearLayout) bindings[1];
        this.rootLayout.setTag(null);
        this.boulderText = (TextView) bindings[10];
        this.boulderText.setTag(null);
        this.sportText = (TextView) bindings[11];
        this.sportText.setTag(null);
        this.tradText = (TextView) bindings[12];
        this.tradText.setTag(null);
        this.currentPasswordField = (EditText) bindings[14];
        this.currentPasswordField.setTag(null);
        this.passwordField = (EditText) bindings[15];
        this.passwordField.setTag(null);
        this.passwordConfirmationField = (EditText) bindings[16];
        this.passwordConfirmationField.setTag(null);
        this.homeTownText = (TextView) bindings[3];
        this.homeTownText.setTag(null);
        this.firstNameField = (EditText) bindings[4];
        this.firstNameField.setTag(null);
        this.lastNameField = (EditText) bindings[5];
        this.lastNameField.setTag(null);
        this.emailField = (EditText) bindings[6];
        this.emailField.setTag(null);
        this.homeTownField = (EditText) bindings[7];
        this.homeTownField.setTag(null);
        this.genderText = (TextView) bindings[8];
        this.genderText.setTag(null);
        this.genresText = (TextView) bindings[9];
        this.genresText.setTag(null);
        this.statusText.setTag(null);
        // setRootTag links the root view to this binding. invalidateAll then schedules the first
        // full pass, and only a full pass attaches the listeners.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x20 rather than ORing it in. Every mask in executeBindings includes
     * 0x20: for example, 0x20 & 0x31 is nonzero, so the gender text is rebuilt, and 0x20 alone
     * also attaches the listeners. Earlier bits can be dropped because the full pass covers them.
     */
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Bit 0x10 is part of the 0x31, 0x32, 0x34 and 0x38 masks, so a new view model refreshes every
     * model-fed view and moves all four LiveData observers to it. It does not reattach the
     * listeners, which need 0x20. The listeners read the viewModel field each time they fire, so
     * they use the new model at once.
     */
    @Override
    public void setViewModel(ProfileViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * True while any bit has been set since the last executeBindings, which zeroes the field under
     * the same lock.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when a LiveData registered through updateLiveDataRegistration changes. localFieldId
     * is the slot given there: 0 gender label, 1 disciplines, 2 climber, 3 public profile.
     * Returning true makes the base request a rebind; an unknown slot returns false and changes
     * nothing.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onFirstStringChanged((LiveData<String>) object, fieldId);
            case 1 :
                return onSecondStringChanged((LiveData<String>) object, fieldId);
            case 2 :
                return onClimberChanged((MutableLiveData<Climber>) object, fieldId);
            case 3 :
                return onBooleanChanged((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 sets bit 0x4, which selects every climber-fed view through mask 0x34; other
     * ids return false.
     */
    public final boolean onClimberChanged(MutableLiveData<Climber> ViewModelClimber, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x2 selects the disciplines text through mask 0x32.
     */
    public final boolean onSecondStringChanged(LiveData<String> ViewModelDisciplines, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x8 selects the public-profile switch through mask 0x38.
     */
    public final boolean onBooleanChanged(MutableLiveData<Boolean> ViewModelPublicProfile, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x1 selects the gender text through mask 0x31.
     */
    public final boolean onFirstStringChanged(LiveData<String> ViewModelGender, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    // Rebinds only the views whose dirty bits are set
    @Override
    public void executeBindings() {
        // The flags are copied and zeroed under the lock, so bits set by observers during this
        // pass land in the field and call for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The model is read once into a local, so the whole pass uses one model even if
        // setViewModel runs in the meantime.
        ProfileViewModel viewModel = this.viewModel;
        boolean viewModelPublicProfile = false;
        String climberCurrentPassword = null;
        boolean viewModelDisciplinesEmpty = false;
        boolean climberGradingSystemTradNull = false;
        String climberEmail = null;
        String viewModelGenderValue = null;
        String climberFirstName = null;
        boolean climberGradingSystemSportNull = false;
        String viewModelDisciplinesValue = null;
        String climberHomeTown = null;
        String climberPassword = null;
        String climberName = null;
        String climberLastName = null;
        String climberPasswordConfirmation = null;
        boolean viewModelGenderNull = false;
        boolean climberGradingSystemBoulderNull = false;
        String climberGradingSystemTrad = null;
        String climberGradingSystemSport = null;
        String climberGradingSystemBoulder = null;

        // 0x3f is the union of all six change bits; if none is set, no value is recomputed and
        // every later block is skipped.
        if ((dirtyFlags & 0x3fL) != 0) {

                // Fetching the LiveData again on each pass and calling updateLiveDataRegistration
                // moves the slot-0 observer to whatever LiveData the current model returns, or
                // removes it when that is null.
                if ((dirtyFlags & 0x31L) != 0) {
                        LiveData<String> viewModelGender = null;
                        if (viewModel != null) {
                            viewModelGender = viewModel.getSexLabel();
                        }
                        updateLiveDataRegistration(0, viewModelGender);
                        if (viewModelGender != null) {
                            viewModelGenderValue = viewModelGender.getValue();
                        }
                        // A null model, a null LiveData or a null value all leave
                        // viewModelGenderValue null, so the gender text falls back to the select
                        // string.
                        viewModelGenderNull = viewModelGenderValue == null;
                    // Branch bits from 0x100 to 0x8000 are ORed only into the local copy,
                    // recording which side of each choice was taken; they never reach the field.
                    if((dirtyFlags & 0x31L) != 0) {
                        if(viewModelGenderNull) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }
                }

                // Only a non-null value is tested for emptiness. An empty string sets 0x80 and
                // shows the select text, while a null value leaves viewModelDisciplinesEmpty false
                // and passes null on to genresText.
                if ((dirtyFlags & 0x32L) != 0) {
                        LiveData<String> viewModelDisciplines = null;
                        if (viewModel != null) {
                            viewModelDisciplines = viewModel.getDisciplines();
                        }
                        updateLiveDataRegistration(1, viewModelDisciplines);
                        if (viewModelDisciplines != null) {
                            viewModelDisciplinesValue = viewModelDisciplines.getValue();
                        }
                        if (viewModelDisciplinesValue != null) {
                            viewModelDisciplinesEmpty = viewModelDisciplinesValue.isEmpty();
                        }
                    if((dirtyFlags & 0x32L) != 0) {
                        if(viewModelDisciplinesEmpty) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }
                }
                // If the climber LiveData or its value is null, every local below stays null.
                // Every grading system then shows the select text, and the editable fields receive
                // null.
                if ((dirtyFlags & 0x34L) != 0) {
                        LiveData<Climber> viewModelGetClimber = null;
                        if (viewModel != null) {
                            viewModelGetClimber = viewModel.getClimber();
                        }
                        updateLiveDataRegistration(2, viewModelGetClimber);
                        Climber climber = null;
                        if (viewModelGetClimber != null) {
                            climber = viewModelGetClimber.getValue();
                        }
                    if (climber != null) {
                            climberPassword = climber.getPassword();
                            climberHomeTown = climber.getHomeTown();
                            climberLastName = climber.getLastName();
                            // The grading systems are read as fields, while the other values go
                            // through getters.
                            climberGradingSystemTrad = climber.gradingSystemTrad;
                            climberPasswordConfirmation = climber.getPasswordConfirmation();
                            climberFirstName = climber.getFirstName();
                            climberEmail = climber.getEmail();
                            climberGradingSystemSport = climber.gradingSystemSport;
                            climberCurrentPassword = climber.getCurrentPassword();
                            climberGradingSystemBoulder = climber.gradingSystemBoulder;
                    }
                        climberGradingSystemTradNull = climberGradingSystemTrad == null;
                        // statusText shows the first name, a space, then the last name; with first
                        // name X and last name Y it reads "X Y".
                        String climberFirstNameSpace = (climberFirstName) + (" ");
                        climberGradingSystemSportNull = climberGradingSystemSport == null;
                        climberGradingSystemBoulderNull = climberGradingSystemBoulder == null;

                    // Each of the three checks records its null or non-null branch for one grading
                    // system; the text choice itself is made below under the same mask.
                    if((dirtyFlags & 0x34L) != 0) {
                        if(climberGradingSystemTradNull) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }
                    if((dirtyFlags & 0x34L) != 0) {
                        if(climberGradingSystemSportNull) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }
                    if((dirtyFlags & 0x34L) != 0) {
                        if(climberGradingSystemBoulderNull) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                    }
                        climberName = (climberFirstNameSpace) + (climberLastName);
                }
                // safeUnbox turns a missing LiveData or a null value into false, so the switch is
                // then shown unchecked.
                if ((dirtyFlags & 0x38L) != 0) {
                        MutableLiveData<Boolean> viewModelGetPublicProfile = null;
                        if (viewModel != null) {
                            viewModelGetPublicProfile = viewModel.getPublicProfile();
                        }
                        updateLiveDataRegistration(3, viewModelGetPublicProfile);
                        viewModelPublicProfile = ViewDataBinding.safeUnbox(viewModelGetPublicProfile != null ? viewModelGetPublicProfile.getValue() : null);
                }
        }
        // These texts are chosen outside the 0x3f block but under the same masks, so they only use
        // locals filled above in this pass.
        String genresTextValue = null;
        if ((dirtyFlags & 0x32L) != 0) {
                // The select string is looked up through the target view's own resources.
                genresTextValue = viewModelDisciplinesEmpty ? genresText.getResources().getString(R.string.select) : viewModelDisciplinesValue;
        }
        String genderTextValue = null;
        if ((dirtyFlags & 0x31L) != 0) {
                genderTextValue = viewModelGenderNull ? genderText.getResources().getString(R.string.select) : viewModelGenderValue;
        }
        String sportTextValue = null;
        String tradTextValue = null;
        String boulderTextValue = null;
        if ((dirtyFlags & 0x34L) != 0) {
                // Each grading system falls back to the select text only when it is null; any
                // other string, including an empty one, is shown as is.
                sportTextValue = climberGradingSystemSportNull ? sportText.getResources().getString(R.string.select) : climberGradingSystemSport;
                tradTextValue = climberGradingSystemTradNull ? tradText.getResources().getString(R.string.select) : climberGradingSystemTrad;
                boulderTextValue = climberGradingSystemBoulderNull ? boulderText.getResources().getString(R.string.select) : climberGradingSystemBoulder;
        }
        if ((dirtyFlags & 0x38L) != 0) {
                // Writes the model value into the switch; a later user toggle goes back through
                // switchListener.
                CompoundButtonBindingAdapter.setChecked(this.toggleSwitch, viewModelPublicProfile);
        }
        // Listener wiring depends on 0x20 alone, which only invalidateAll sets; the listener
        // objects are fixed fields, so attaching them once per full pass is enough. Nulls fill the
        // plain listener and watcher callbacks, and only the inverse listener is supplied.
        if ((dirtyFlags & 0x20L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.toggleSwitch, null, switchListener);
            TextViewBindingAdapter.setTextWatcher(this.currentPasswordField, null, null, null, currentPasswordListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordField, null, null, null, passwordListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordConfirmationField, null, null, null, passwordConfirmationListener);
            TextViewBindingAdapter.setTextWatcher(this.homeTownText, null, null, null, homeTownTextListener);
            TextViewBindingAdapter.setTextWatcher(this.firstNameField, null, null, null, firstNameListener);
            TextViewBindingAdapter.setTextWatcher(this.lastNameField, null, null, null, lastNameListener);
            TextViewBindingAdapter.setTextWatcher(this.emailField, null, null, null, emailListener);
            TextViewBindingAdapter.setTextWatcher(this.homeTownField, null, null, null, homeTownFieldListener);
        }
        // Setting text here can pass through the text watchers attached above, which then store
        // the same value in the climber again. homeTownText and homeTownField both receive
        // getHomeTown.
        if ((dirtyFlags & 0x34L) != 0) {
                TextViewBindingAdapter.setText(this.boulderText, boulderTextValue);
                TextViewBindingAdapter.setText(this.sportText, sportTextValue);
                TextViewBindingAdapter.setText(this.tradText, tradTextValue);
                TextViewBindingAdapter.setText(this.currentPasswordField, climberCurrentPassword);
                TextViewBindingAdapter.setText(this.passwordField, climberPassword);
                TextViewBindingAdapter.setText(this.passwordConfirmationField, climberPasswordConfirmation);
                TextViewBindingAdapter.setText(this.homeTownText, climberHomeTown);
                TextViewBindingAdapter.setText(this.firstNameField, climberFirstName);
                TextViewBindingAdapter.setText(this.lastNameField, climberLastName);
                TextViewBindingAdapter.setText(this.emailField, climberEmail);
                TextViewBindingAdapter.setText(this.homeTownField, climberHomeTown);
                TextViewBindingAdapter.setText(this.statusText, climberName);
        }
        if ((dirtyFlags & 0x31L) != 0) {
                // Runs on a gender-label change, a new model or a full pass.
                TextViewBindingAdapter.setText(this.genderText, genderTextValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {
                // Runs on a disciplines change, a new model or a full pass.
                TextViewBindingAdapter.setText(this.genresText, genresTextValue);
        }
    }
}
