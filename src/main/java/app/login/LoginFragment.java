/*
 * Builds the login screen and forwards each user action to the host activity, which every handler
 * casts to ActivityLogin, so the host must be that type or the cast fails at click time.
 * onCreateView inflates the layout, keeps the form views in fields and wires the click and
 * keyboard listeners. submitLogin and loginWithFacebook swap the buttons for the progress bar
 * before handing off, and hideProgress reverses that swap.
 */
package app.login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.login.ActivityLogin;

public class LoginFragment extends Fragment {

    public EditText emailField;
    public EditText passwordField;
    public Button loginButton;
    public LinearLayout facebookButton;
    public ProgressBar progressBar;

    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        emailField = view.findViewById(R.id.login_editText_username);
        passwordField = view.findViewById(R.id.login_editText_password);
        TextView passwordReset = view.findViewById(R.id.login_textView_terms_conditions);
        loginButton = view.findViewById(R.id.login_button_login);
        facebookButton = view.findViewById(R.id.login_button_facebookLogin);
        TextView termsOfService = view.findViewById(R.id.terms_of_service);
        TextView privacyPolicy = view.findViewById(R.id.privacy_policy);
        progressBar = view.findViewById(R.id.login_progressBar);
        ImageButton backButton = view.findViewById(R.id.back_button_login);

        // Each view is null-checked so a layout lacking one of these ids still inflates; the
        // missing control just gets no listener.
        if (backButton != null)
        {
            backButton.setOnClickListener(v -> ((ActivityLogin) getActivity()).openStartScreen());
        }

        if (loginButton != null)
        {
            loginButton.setOnClickListener(v -> submitLogin());
        }

        if (facebookButton != null)
        {
            facebookButton.setOnClickListener(v -> loginWithFacebook());
        }

        if (passwordReset != null)
        {
            passwordReset.setOnClickListener(v -> ((ActivityLogin) getActivity()).openPasswordReset());
        }

        if (termsOfService != null)
        {
            termsOfService.setOnClickListener(v -> ((ActivityLogin) getActivity()).showTermsOfUse());
        }

        if (privacyPolicy != null)
        {
            privacyPolicy.setOnClickListener(v -> ((ActivityLogin) getActivity()).showPrivacyPolicy());
        }

        if (passwordField != null)
        {
            // The keyboard's Done key on the password field submits like the login button;
            // returning true consumes that action, and any other action falls through to default
            // handling.
            passwordField.setOnEditorActionListener((v, actionId, event) ->
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    submitLogin();
                    return true;
                }
                return false;
            });
        }

        return view;
    }

    public final void submitLogin()
    {
        // Needs onCreateView to have run, since it uses the stored view fields. INVISIBLE keeps
        // the buttons' space, so the layout does not shift while the progress bar shows.
        progressBar.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.INVISIBLE);
        facebookButton.setVisibility(View.INVISIBLE);
        // Slot 0 is null and slots 1 and 2 hold email and password, the layout that
        // LoginPresenter.submitLogin checks for empty values.
        String[] loginData = {null, emailField.getText().toString(), passwordField.getText().toString()};
        ((ActivityLogin) getActivity()).startLogin(loginData);
    }

    public final void loginWithFacebook()
    {
        progressBar.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.INVISIBLE);
        facebookButton.setVisibility(View.INVISIBLE);
        ((ActivityLogin) getActivity()).startFacebookLogin();
    }

    public void hideProgress()
    {
        // GONE removes the progress bar from the layout, undoing the swap made by submitLogin or
        // loginWithFacebook.
        progressBar.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        facebookButton.setVisibility(View.VISIBLE);
    }
}
