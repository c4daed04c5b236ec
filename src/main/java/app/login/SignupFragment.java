/*
 * Builds the signup screen and routes its actions to the host activity, cast to ActivityLogin in
 * each handler. It mirrors the login screen but has four form fields. onCreateView inflates the
 * layout, calls setStartOnBack on the host, wires the listeners and hides the logo on short
 * screens. submitSignup and loginWithFacebook replace the buttons with the progress bar before
 * handing off, and hideProgress reverses that.
 */
package app.login;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.login.ActivityLogin;

public class SignupFragment extends Fragment {

    public EditText emailField;
    public EditText firstNameField;
    public EditText lastNameField;
    public EditText passwordField;
    public Button signupButton;
    public LinearLayout facebookButton;
    public ProgressBar progressBar;
    public ImageView logoImage;

    public SignupFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);

        firstNameField = view.findViewById(R.id.login_editText_firstName);
        lastNameField = view.findViewById(R.id.login_editText_lastName);
        emailField = view.findViewById(R.id.login_editText_email);
        passwordField = view.findViewById(R.id.login_editText_password);
        signupButton = view.findViewById(R.id.login_button_signup);
        facebookButton = view.findViewById(R.id.login_button_facebookLogin);
        progressBar = view.findViewById(R.id.login_progressBar);
        logoImage = view.findViewById(R.id.logo_image);
        ImageButton backButton = view.findViewById(R.id.back_button_signup);
        TextView termsOfService = view.findViewById(R.id.terms_of_service);
        TextView privacyPolicy = view.findViewById(R.id.privacy_policy);

        ((ActivityLogin) getActivity()).setStartOnBack();

        // Null checks let a layout without one of these controls still inflate; that control just
        // gets no listener.
        if (backButton != null)
            backButton.setOnClickListener(v -> ((ActivityLogin) getActivity()).openStartScreen());

        if (signupButton != null)
            signupButton.setOnClickListener(v -> submitSignup());

        if (facebookButton != null)
            facebookButton.setOnClickListener(v -> loginWithFacebook());

        if (termsOfService != null)
            termsOfService.setOnClickListener(v -> ((ActivityLogin) getActivity()).showTermsOfUse());

        if (privacyPolicy != null)
            privacyPolicy.setOnClickListener(v -> ((ActivityLogin) getActivity()).showPrivacyPolicy());

        if (passwordField != null)
            passwordField.setOnEditorActionListener((v, actionId, event) ->
            {
                // The keyboard's Done key on the password field submits the form; other editor
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    submitSignup();
                    return true;
                }
                return false;
            });

        // Called last because it reads logoImage, which is assigned above.
        hideLogoOnSmallScreens();

        return view;
    }

    public final void hideLogoOnSmallScreens()
    {
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // Converts the screen height to density-independent pixels. For example, 1920 px at
        // density 3.0 gives 640 dp and keeps the logo, while 1280 px at density 2.5 gives 512 dp,
        // below 530, so the logo is hidden. GONE frees the logo's space for the form.
        float dpHeight = dm.heightPixels / dm.density;

        if (dpHeight < 530)
            logoImage.setVisibility(View.GONE);
    }

    public final void submitSignup()
    {
        progressBar.setVisibility(View.VISIBLE);
        signupButton.setVisibility(View.INVISIBLE);
        facebookButton.setVisibility(View.INVISIBLE);
        // The order is first name, last name, email, password; LoginPresenter.submitSignup
        // validates the slots in this same order, so reordering here breaks its checks.
        String[] signupData = {
            firstNameField.getText().toString(),
            lastNameField.getText().toString(),
            emailField.getText().toString(),
            passwordField.getText().toString(),
        };
        ((ActivityLogin) getActivity()).startSignup(signupData);
    }

    public final void loginWithFacebook()
    {
        progressBar.setVisibility(View.VISIBLE);
        signupButton.setVisibility(View.INVISIBLE);
        facebookButton.setVisibility(View.INVISIBLE);
        ((ActivityLogin) getActivity()).startFacebookLogin();
    }

    public void hideProgress()
    {
        // Unlike the login screen, the progress bar is made INVISIBLE here, so it keeps its space.
        progressBar.setVisibility(View.INVISIBLE);
        signupButton.setVisibility(View.VISIBLE);
        facebookButton.setVisibility(View.VISIBLE);
    }
}
