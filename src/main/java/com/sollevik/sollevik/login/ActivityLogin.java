/*
 * Runs the screens that come before the map. It picks login, sign-up or onboarding from the
 * starting intent, swaps the login and sign-up fragments into one frame, and hands every submit to
 * the LoginPresenter, whose results come back through onError, requestSignUp and
 * handleSessionState. A finished session ends in openMap, which clears the task so back cannot
 * return here. Onboarding skips the fragments and inflates two data-bound layouts into the same
 * frame, one after the other, both bound to one OnboardingViewModel whose save status moves the
 * flow on. Legal texts and the Facebook dialog appear on top of whatever screen is showing.
 */
package com.sollevik.sollevik.login;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.models.Climber;
import com.sollevik.sollevik.models.GradeSystem;
import com.sollevik.sollevik.start.ActivityStart;
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised;

import app.crag.Constants;
import app.crag.LegalFragment;
import app.database.AppDatabase;
import app.grade.GradeTable;
import app.login.LoginFragment;
import app.login.LoginPresenter;
import app.login.OnboardingViewModel;
import app.login.SignupFragment;
import app.ui.binding.OnboardingGradingSystemsBinding;
import app.ui.binding.PrivacySettingsBinding;

import java.util.Arrays;
import java.util.List;

/**
 * Login, sign-up and onboarding. Extras: "login" (false opens the sign-up form), "onboarding" (1
 * shows the onboarding settings of a logged-in climber), "unauthorized" (the server no longer
 * accepted the stored token).
 */
public class ActivityLogin extends AppCompatActivityLokalised {

    /**
     * Created in onCreate before any branch, so every path, onboarding included, has a presenter
     * for onDestroy to cancel.
     */
    public LoginPresenter presenter;
    /**
     * The single container that both the login fragments and the onboarding layouts are put into.
     */
    public FrameLayout contentFrame;
    /**
     * Each field holds the last fragment created of its kind. A replaced fragment stays referenced
     * here, which is why hideProgress checks isAdded.
     */
    public LoginFragment loginFragment;
    public SignupFragment signupFragment;
    /**
     * Null until the first Facebook login, and onActivityResult forwards results only once it
     * exists.
     */
    public CallbackManager callbackManager;
    /**
     * Back opens the start screen instead of leaving the app.
     */
    public boolean startOnBack;
    /**
     * True while the sign-up form is the current fragment. requestSignUp reads it so the form is
     * not replaced by a fresh one.
     */
    public boolean showingSignup;

    /**
     * Set only on the onboarding path. chooseGradingSystem and the continue buttons read it, so
     * they must not run before showOnboarding.
     */
    public OnboardingViewModel onboardingViewModel;
    /**
     * 0 while the grading systems are shown, 1 for the privacy settings.
     */
    public int onboardingStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        contentFrame = findViewById(R.id.login_content_frame);
        presenter = new LoginPresenter(this);

        // Onboarding is checked first and returns, so it never shows the expired-session toast or
        // a login fragment.
        if (getIntent().getIntExtra("onboarding", 0) == 1) {
            showOnboarding();
            return;
        }

        if (getIntent().getBooleanExtra("unauthorized", false)) {
            Toast.makeText(this, R.string.session_expired, Toast.LENGTH_LONG).show();
        }

        // The login extra defaults to true, so an intent without it opens the login form.
        if (getIntent().getBooleanExtra("login", true)) {
            showLogin();
        } else {
            showSignup();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the presenter's pending request before the activity is torn down.
        presenter.cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            // Passes the Facebook dialog's result to the callback registered in
            // startFacebookLogin.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Legal documents sit on the support back stack, so while one is open, back closes it.
        // Only when none is open does startOnBack send the climber to the start screen.
        if (startOnBack && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            openStartScreen();
        } else {
            super.onBackPressed();
        }
    }

    public final void showLogin() {
        loginFragment = new LoginFragment();
        showFragment(loginFragment);
        showingSignup = false;
    }

    public final void showSignup() {
        signupFragment = new SignupFragment();
        showFragment(signupFragment);
        showingSignup = true;
    }

    public final void showFragment(Fragment fragment) {
        // replace drops whatever fragment the frame held, and nothing is added to a back stack, so
        // back never returns to the previous form.
        getFragmentManager().beginTransaction()
                .replace(R.id.login_content_frame, fragment)
                .commit();
    }

    public void setStartOnBack() {
        startOnBack = true;
    }

    public void resetFragmentFlags() {
        // With both flags cleared, back leaves normally and the next requestSignUp shows the
        // sign-up form again.
        startOnBack = false;
        showingSignup = false;
    }

    /**
     * The presenter switches to sign-up when the server answers that the account must be signed up
     * for.
     */
    public void requestSignUp() {
        if (!showingSignup) {
            showSignup();
        }
    }

    public void openStartScreen() {
        startActivity(new Intent(this, ActivityStart.class));
        // Zero animations make the switch to the start screen instant, and finish removes this
        // screen from the stack.
        overridePendingTransition(0, 0);
        finish();
    }

    public void openPasswordReset() {
        // Opens the server's reset page in whatever app handles web links, leaving this screen
        // underneath.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.ApiConfig.baseUrl + "/password_reset")));
    }

    public void showTermsOfUse() {
        showLegalDocument(getString(R.string.terms_of_use), "Terms");
    }

    public void showPrivacyPolicy() {
        showLegalDocument(getString(R.string.privacy_policy), "Privacy");
    }

    /**
     * Shows a legal document that the start screen has downloaded to the database.
     */
    public final void showLegalDocument(String title, String document) {
        Bundle args = new Bundle();
        args.putString("title", title);
        // The second argument is the key the text was stored under, Terms or Privacy.
        args.putString("legal", AppDatabase.legalInfo.getContent(document));
        LegalFragment legalFragment = new LegalFragment();
        legalFragment.setArguments(args);
        // The fragment is added over the whole window instead of replacing the frame, so the form
        // underneath keeps its input. The back stack entry lets back remove it.
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(android.R.id.content, legalFragment)
                .addToBackStack(null)
                .commit();
    }

    public void startLogin(String[] loginData) {
        presenter.submitLogin(loginData);
    }

    public void startSignup(String[] signupData) {
        presenter.submitSignup(signupData);
    }

    /**
     * The Facebook access token goes to the server as a login; the presenter turns an unknown
     * account into a sign-up with the same token.
     */
    public void startFacebookLogin() {
        // The callback is registered only once. Later calls reuse it and just open the Facebook
        // dialog again.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    presenter.sendFacebookAuth(loginResult.getAccessToken().getToken(), true);
                }

                @Override
                public void onCancel() {
                    // A cancelled dialog only stops the spinner and shows no message.
                    hideProgress();
                }

                @Override
                public void onError(FacebookException error) {
                    // Qualified with the outer class so that it reaches the activity's onError
                    // rather than the callback's own.
                    ActivityLogin.this.onError(getString(R.string.something_went_wrong));
                }
            });
        }
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    public void onError(String message) {
        hideProgress();
        // A null or empty message only stops the spinner, so callers can end progress without a
        // toast.
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    public final void hideProgress() {
        // Only fragments still attached are told, since a replaced fragment's reference is still
        // kept in these fields.
        if (loginFragment != null && loginFragment.isAdded()) {
            loginFragment.hideProgress();
        }
        if (signupFragment != null && signupFragment.isAdded()) {
            signupFragment.hideProgress();
        }
    }

    /**
     * "signup": the account exists and its token is stored, so the climber is fetched next; "ok"
     * and "shouldUpdate": the climber is stored and the map opens (it asks for onboarding itself).
     */
    public void handleSessionState(String status) {
        // Any other status leaves the screen as it is.
        switch (status) {
            case "signup":
                presenter.resumeSession();
                break;
            case "ok":
            case "shouldUpdate":
                openMap();
                break;
        }
    }

    public final void openMap() {
        Intent intent = new Intent(this, ActivityMap.class);
        // Clearing the task removes every activity in it, this one included, so back from the map
        // leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Onboarding: grading systems first, then the privacy settings; both are saved to the server
     * before the map opens.
     */
    public final void showOnboarding() {
        // ViewModelProvider returns the same view model across configuration changes of this
        // activity.
        onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);
        // One observer serves both steps, and onboardingStep tells whether a success ends the
        // grading systems or the privacy settings. Example: continue on the grading step saves
        // with step 0, so success shows the privacy settings; continue there saves with step 1, so
        // success opens the map. A rejection keeps the climber on the current step.
        onboardingViewModel.getSaveStatus().observe(this, state -> {
            if (state == OnboardingViewModel.RequestState.SUCCESS) {
                if (onboardingStep == 0) {
                    showPrivacySettings();
                } else {
                    openMap();
                }
            } else if (state == OnboardingViewModel.RequestState.REJECTED) {
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        });
        showGradingSystems();
    }

    public final void showGradingSystems() {
        onboardingStep = 0;
        // Clears the earlier layout so that repeated calls do not stack views.
        contentFrame.removeAllViews();
        OnboardingGradingSystemsBinding binding = OnboardingGradingSystemsBinding.inflate(getLayoutInflater(), contentFrame, true);
        // Lets the layout's LiveData expressions follow the view model.
        binding.setLifecycleOwner(this);
        binding.setViewModel(onboardingViewModel);
        // The grade tables must be loaded before the click handlers below ask for their system
        // lists.
        GradeTable.INSTANCE.loadGradeTables();
        // findViewById finds these views because the binding attached the layout to contentFrame.
        findViewById(R.id.onboarding_grading_system_boulder).setOnClickListener(v ->
                chooseGradingSystem(R.string.boulder, GradeTable.INSTANCE.getBoulderSystems(), 0));
        findViewById(R.id.onboarding_grading_system_sport).setOnClickListener(v ->
                chooseGradingSystem(R.string.sport, GradeTable.INSTANCE.getSportSystems(), 1));
        findViewById(R.id.onboarding_grading_system_trad).setOnClickListener(v ->
                chooseGradingSystem(R.string.trad, GradeTable.INSTANCE.getTradSystems(), 2));
        findViewById(R.id.grading_systems_continue_button).setOnClickListener(v -> onboardingViewModel.saveClimber());
    }

    /**
     * @param genre 0 boulder, 1 sport, 2 trad
     */
    public final void chooseGradingSystem(int title, List<GradeSystem> systems, int genre) {
        // Names are copied once, so the index the dialog reports picks the same name that was
        // shown.
        final String[] names = new String[systems.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = systems.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(names, (dialog, which) -> {
                    Climber climber = onboardingViewModel.getClimber().getValue();
                    // Without a climber in the view model, the choice is dropped.
                    if (climber == null) return;
                    // Any genre other than 0 or 1 is treated as trad.
                    if (genre == 0) climber.gradingSystemBoulder = names[which];
                    else if (genre == 1) climber.gradingSystemSport = names[which];
                    else climber.gradingSystemTrad = names[which];
                    // Setting the same object again notifies observers, so the bound layout shows
                    // the new choice.
                    onboardingViewModel.getClimber().setValue(climber);
                })
                .show();
    }

    public final void showPrivacySettings() {
        onboardingStep = 1;
        contentFrame.removeAllViews();
        PrivacySettingsBinding binding = PrivacySettingsBinding.inflate(getLayoutInflater(), contentFrame, true);
        binding.setLifecycleOwner(this);
        binding.setViewModel(onboardingViewModel);
        findViewById(R.id.privacy_settings_continue_button).setOnClickListener(v -> onboardingViewModel.savePreferences());
        // Skip opens the map without saving these settings; the grading systems were already saved
        // in the first step.
        findViewById(R.id.skip_button).setOnClickListener(v -> openMap());
    }
}
