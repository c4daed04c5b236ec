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
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;

import app.profile2.ProfileViewModel;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Climber;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Data binding class for the profile editing screen; the two-argument constructor builds the view
 * array and the three-argument one wires it, and views from the enclosing drawer layout come from
 * the superclass.
 */
public class EditProfileBinding extends DrawerBinding  {
    public static final ViewDataBinding.g_2 INCLUDES = null;
    /**
     * Maps view ids that have no binding expression to their slot in the bindings array; slots 17
     * to 27 sit after the bound views in slots 0 to 16, so a new entry must not reuse an index
     * below 28.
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
    public final TextView boulderText;
    public final TextView sportText;
    public final TextView tradText;
    // listeners
    public c.l.g_2 switchListener = new c.l.g_2() {
        @Override
        public void a() {
            boolean switchChecked = toggleSwitch.isChecked();
            boolean viewModelJavaLangObjectNull = false;
            boolean viewModelGetPublicProfileJavaLangObjectNull = false;
            c.p.v<Boolean> viewModelGetPublicProfile = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetPublicProfile = viewModel.getPublicProfile();
                viewModelGetPublicProfileJavaLangObjectNull = (viewModelGetPublicProfile) != (null);
                if (viewModelGetPublicProfileJavaLangObjectNull) {
                    viewModelGetPublicProfile.m(switchChecked);
                }
            }
        }
    };
    /**
     * Each text listener below follows one pattern: read the field's text, then write it into the
     * current climber; if the view model, its climber holder or the climber itself is null, the
     * text is dropped.
     */
    public c.l.g_2 currentPasswordListener = new c.l.g_2() {
        @Override
        public void a() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String currentPasswordFieldTextToString = null;

            // The text is read before the null checks, so it is fetched even when there is no
            // climber to receive it.
            currentPasswordFieldTextToString = c.l.j.d_2.a(currentPasswordField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.d();
                }
            }
            if ((climber) != (null)) {
                climber.setCurrentPassword(currentPasswordFieldTextToString);
            }
        }
    };
    public c.l.g_2 passwordListener = new c.l.g_2() {
        @Override
        public void a() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String passwordFieldTextToString = null;

            passwordFieldTextToString = c.l.j.d_2.a(passwordField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.d();
                }
            }
            if ((climber) != (null)) {
                climber.setPassword(passwordFieldTextToString);
            }
        }
    };
    public c.l.g_2 passwordConfirmationListener = new c.l.g_2() {
        @Override
        public void a() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String passwordConfirmationFieldTextToString = null;

            passwordConfirmationFieldTextToString = c.l.j.d_2.a(passwordConfirmationField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.d();
                }
            }
            if ((climber) != (null)) {
                climber.setPasswordConfirmation(passwordConfirmationFieldTextToString);
            }
        }
    };
    /**
     * homeTownText and homeTownField both write to the climber's home town, so whichever fires
     * last wins.
     */
    public c.l.g_2 homeTownTextListener = new c.l.g_2() {
        @Override
        public void a() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String homeTownTextTextToString = null;

            homeTownTextTextToString = c.l.j.d_2.a(homeTownText);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.d();
                }
            }
            if ((climber) != (null)) {
                climber.setHomeTown(homeTownTextTextToString);
            }
        }
    };
    public c.l.g_2 firstNameListener = new c.l.g_2() {
        @Override
        public void a() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String firstNameFieldTextToString = null;

            firstNameFieldTextToString = c.l.j.d_2.a(firstNameField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.d();
                }
            }
            if ((climber) != (null)) {
                climber.setFirstName(firstNameFieldTextToString);
            }
        }
    };
    public c.l.g_2 lastNameListener = new c.l.g_2() {
        @Override
        public void a() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String lastNameFieldTextToString = null;

            lastNameFieldTextToString = c.l.j.d_2.a(lastNameField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.d();
                }
            }
            if ((climber) != (null)) {
                climber.setLastName(lastNameFieldTextToString);
            }
        }
    };
    public c.l.g_2 emailListener = new c.l.g_2() {
        @Override
        public void a() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String emailFieldTextToString = null;

            emailFieldTextToString = c.l.j.d_2.a(emailField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.d();
                }
            }
            if ((climber) != (null)) {
                climber.setEmail(emailFieldTextToString);
            }
        }
    };
    public c.l.g_2 homeTownFieldListener = new c.l.g_2() {
        @Override
        public void a() {
            Climber climber = null;
            boolean viewModelJavaLangObjectNull = false;
            LiveData<Climber> viewModelGetClimber = null;
            boolean viewModelGetClimberGetValueJavaLangObjectNull = false;
            String homeTownFieldTextToString = null;

            homeTownFieldTextToString = c.l.j.d_2.a(homeTownField);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelGetClimber = viewModel.getClimber();
                viewModelGetClimberGetValueJavaLangObjectNull = (viewModelGetClimber)!= null;
                if (viewModelGetClimberGetValueJavaLangObjectNull) {
                    climber = viewModelGetClimber.d();
                }
            }
            if ((climber) != (null)) {
                climber.setHomeTown(homeTownFieldTextToString);
            }
        }
    };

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

    public EditProfileBinding(c.l.e_2 bindingComponent,  View root) {
        // 28 is the total number of views in the layout and must stay one more than the highest
        // index in the bindings array, which is 27.
        this(bindingComponent, root, ViewDataBinding.w(bindingComponent, root, 28, INCLUDES, sViewsWithIds));
    }
    public EditProfileBinding(c.l.e_2 bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable fields tracked by x(): gender, disciplines, climber and
        // public profile.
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
        // Clearing the tags stops the layout's binding tags from being mistaken for app data
        // later.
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
        F(root);
        invalidateAll();
    }

    /**
     * Bit 0x20 stands for everything, so the next rebind refreshes every value and also attaches
     * the listeners, which only happens under this bit.
     */
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces the flags rather than ORing into them, so any bit set
                // before it is dropped; 0x20 is still covered by every group mask.
                dirtyFlags = 0x20L;
        }
        B();
    }

    @Override
    public void setViewModel(ProfileViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 0x10 marks a new view model; it is in all four group masks (0x31, 0x32, 0x34,
            // 0x38), so every value read from the view model is read again.
            dirtyFlags |= 0x10L;
        }
        b(2);
        super.B();
    }

    @Override
    public boolean s() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean x(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onFirstStringChanged((LiveData<String>) object, fieldId);
            case 1 :
                return onSecondStringChanged((LiveData<String>) object, fieldId);
            case 2 :
                return onClimberChanged((c.p.v<Climber>) object, fieldId);
            case 3 :
                return onBooleanChanged((c.p.v<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Each on...Changed handler only reacts to field id 0, meaning the whole object changed; it
     * sets its own dirty bit and returns true so that a rebind is scheduled.
     */
    public final boolean onClimberChanged(c.p.v<Climber> ViewModelClimber, int fieldId) {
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
    public final boolean onBooleanChanged(c.p.v<Boolean> ViewModelPublicProfile, int fieldId) {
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
    public void k() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // this pass sets fresh bits and leads to another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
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

        if ((dirtyFlags & 0x3fL) != 0) {

                // Mask 0x31 is the gender bit 0x1, plus the view model bit 0x10 and the
                // full-rebind bit 0x20; the masks below follow the same scheme with 0x2, 0x4 and
                // 0x8.
                if ((dirtyFlags & 0x31L) != 0) {
                        LiveData<String> viewModelGender = null;
                        if (viewModel != null) {
                            viewModelGender = viewModel.getGender();
                        }
                        // H() moves observation to the current holder, or stops it when null, so
                        // later changes arrive through x() with id 0.
                        H(0, viewModelGender);
                        if (viewModelGender != null) {
                            viewModelGenderValue = viewModelGender.d();
                        }
                        viewModelGenderNull = viewModelGenderValue == null;
                    if((dirtyFlags & 0x31L) != 0) {
                        if(viewModelGenderNull) {
                                // Bits 0x100 and above only record which branch of a null test was
                                // taken in this local copy; they are never tested again and never
                                // return to the field.
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }
                }

                if ((dirtyFlags & 0x32L) != 0) {
                        LiveData<String> viewModelDisciplines = null;
                        if (viewModel != null) {
                            viewModelDisciplines = viewModel.getDisciplines();
                        }
                        H(1, viewModelDisciplines);
                        if (viewModelDisciplines != null) {
                            viewModelDisciplinesValue = viewModelDisciplines.d();
                        }
                        if (viewModelDisciplinesValue != null) {
                            // A null disciplines value leaves the empty flag false, so the list
                            // text gets null rather than the "select" placeholder.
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
                if ((dirtyFlags & 0x34L) != 0) {
                        LiveData<Climber> viewModelGetClimber = null;
                        if (viewModel != null) {
                            viewModelGetClimber = viewModel.getClimber();
                        }
                        H(2, viewModelGetClimber);
                        Climber climber = null;
                        if (viewModelGetClimber != null) {
                            climber = viewModelGetClimber.d();
                        }
                    if (climber != null) {
                            climberPassword = climber.getPassword();
                            climberHomeTown = climber.getHomeTown();
                            climberLastName = climber.getLastName();
                            climberGradingSystemTrad = climber.gradingSystemTrad;
                            climberPasswordConfirmation = climber.getPasswordConfirmation();
                            climberFirstName = climber.getFirstName();
                            climberEmail = climber.getEmail();
                            climberGradingSystemSport = climber.gradingSystemSport;
                            climberCurrentPassword = climber.getCurrentPassword();
                            climberGradingSystemBoulder = climber.gradingSystemBoulder;
                    }
                        climberGradingSystemTradNull = climberGradingSystemTrad == null;
                        // When there is no climber, string concatenation gives "null null" for the
                        // status name, e.g. first name null and last name null make "null null".
                        String climberFirstNameSpace = (climberFirstName) + (" ");
                        climberGradingSystemSportNull = climberGradingSystemSport == null;
                        climberGradingSystemBoulderNull = climberGradingSystemBoulder == null;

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
                if ((dirtyFlags & 0x38L) != 0) {
                        c.p.v<Boolean> viewModelGetPublicProfile = null;
                        if (viewModel != null) {
                            viewModelGetPublicProfile = viewModel.getPublicProfile();
                        }
                        H(3, viewModelGetPublicProfile);
                        // D() unboxes the Boolean, so a missing holder or a null value turns the
                        // switch off.
                        viewModelPublicProfile = ViewDataBinding.D(viewModelGetPublicProfile != null ? viewModelGetPublicProfile.d() : null);
                }
        }
        String genresTextValue = null;
        if ((dirtyFlags & 0x32L) != 0) {
                // An empty disciplines string shows the "select" placeholder in place of a blank
                // label.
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
                sportTextValue = climberGradingSystemSportNull ? sportText.getResources().getString(R.string.select) : climberGradingSystemSport;
                tradTextValue = climberGradingSystemTradNull ? tradText.getResources().getString(R.string.select) : climberGradingSystemTrad;
                boulderTextValue = climberGradingSystemBoulderNull ? boulderText.getResources().getString(R.string.select) : climberGradingSystemBoulder;
        }
        if ((dirtyFlags & 0x38L) != 0) {
                c.l.j.a.a(this.toggleSwitch, viewModelPublicProfile);
        }
        // Listeners are attached only during a full rebind, so a new view model keeps the
        // listeners already in place, and they read this.viewModel each time.
        if ((dirtyFlags & 0x20L) != 0) {
            c.l.j.a.b(this.toggleSwitch, null, switchListener);
            c.l.j.d_2.d(this.currentPasswordField, null, null, null, currentPasswordListener);
            c.l.j.d_2.d(this.passwordField, null, null, null, passwordListener);
            c.l.j.d_2.d(this.passwordConfirmationField, null, null, null, passwordConfirmationListener);
            c.l.j.d_2.d(this.homeTownText, null, null, null, homeTownTextListener);
            c.l.j.d_2.d(this.firstNameField, null, null, null, firstNameListener);
            c.l.j.d_2.d(this.lastNameField, null, null, null, lastNameListener);
            c.l.j.d_2.d(this.emailField, null, null, null, emailListener);
            c.l.j.d_2.d(this.homeTownField, null, null, null, homeTownFieldListener);
        }
        if ((dirtyFlags & 0x34L) != 0) {
                c.l.j.d_2.c(this.boulderText, boulderTextValue);
                c.l.j.d_2.c(this.sportText, sportTextValue);
                c.l.j.d_2.c(this.tradText, tradTextValue);
                // All climber text fields are written on every climber or view model change, and
                // the two-way listeners then write those same values back into the climber.
                c.l.j.d_2.c(this.currentPasswordField, climberCurrentPassword);
                c.l.j.d_2.c(this.passwordField, climberPassword);
                c.l.j.d_2.c(this.passwordConfirmationField, climberPasswordConfirmation);
                c.l.j.d_2.c(this.homeTownText, climberHomeTown);
                c.l.j.d_2.c(this.firstNameField, climberFirstName);
                c.l.j.d_2.c(this.lastNameField, climberLastName);
                c.l.j.d_2.c(this.emailField, climberEmail);
                c.l.j.d_2.c(this.homeTownField, climberHomeTown);
                c.l.j.d_2.c(this.statusText, climberName);
        }
        if ((dirtyFlags & 0x31L) != 0) {
                c.l.j.d_2.c(this.genderText, genderTextValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {
                c.l.j.d_2.c(this.genresText, genresTextValue);
        }
    }
}
