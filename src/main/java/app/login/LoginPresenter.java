package app.login;

import android.text.TextUtils;
import android.util.Patterns;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.login.ActivityLogin;

import app.api.service.ClimberAuthManager;

import java.util.List;

/**
 * Also acts as the auth callback, so every server reply for requests made here comes back through
 * onStatus or onError.
 */
public class LoginPresenter implements ClimberAuthManager.AuthCallback {

    public ActivityLogin activity;
    public ClimberAuthManager apiRequest;
    public String pendingFacebookToken;
    /**
     * When true, a failed Facebook auth is retried as a signup instead of being shown to the user.
     */
    public boolean retryPending;

    public LoginPresenter(ActivityLogin activity)
    {
        this.activity = activity;
        retryPending = false;
    }

    public void resumeSession()
    {
        if (apiRequest == null)
            apiRequest = new ClimberAuthManager(activity, this);
        apiRequest.fetchClimber();
    }

    public void cancelRequest()
    {
        if (apiRequest != null)
            apiRequest.dispose();
    }

    /**
     * True logs in with the Facebook token alone, using a null first slot as in the login form;
     * false signs up with a one-element array.
     */
    public void sendFacebookAuth(String token, boolean registerOrAuth)
    {
        if (apiRequest == null)
            apiRequest = new ClimberAuthManager(activity, this);

        pendingFacebookToken = token;
        // Set before the request so the error handler knows this call came from Facebook auth.
        retryPending = true;

        if (registerOrAuth)
        {
            apiRequest.login(new String[]{null, token});
        } else
        {
            apiRequest.signup(new String[]{token});
        }
    }

    public void submitLogin(String[] loginData)
    {
        // Expects at least three elements: index 1 email, index 2 password.
        if (loginData[1].isEmpty())
        {
            activity.onError(activity.getString(R.string.email_cannot_be_empty));
            return;
        }
        if (loginData[2].isEmpty())
        {
            activity.onError(activity.getString(R.string.password_cannot_be_empty));
            return;
        }
        if (apiRequest == null)
            apiRequest = new ClimberAuthManager(activity, this);
        // A normal password login shows its errors rather than retrying.
        retryPending = false;
        apiRequest.login(loginData);
    }

    public void submitSignup(String[] signupData)
    {
        // Created before validation so the later null check never runs.
        if (apiRequest == null)
        {
            apiRequest = new ClimberAuthManager(activity, this);
        }
        if (signupData[0].isEmpty())
        {
            activity.onError(activity.getString(R.string.first_name_cannot_be_empty));
            return;
        }
        if (signupData[1].isEmpty())
        {
            activity.onError(activity.getString(R.string.last_name_cannot_be_empty));
            return;
        }
        // Only email is matched against a pattern; the other fields need only be non-empty.
        if (TextUtils.isEmpty(signupData[2]) || !Patterns.EMAIL_ADDRESS.matcher(signupData[2]).matches())
        {
            activity.onError(activity.getString(R.string.enter_valid_email));
            return;
        }
        if (signupData[3].isEmpty())
        {
            activity.onError(activity.getString(R.string.password_cannot_be_empty));
            return;
        }
        if (apiRequest == null)
            apiRequest = new ClimberAuthManager(activity, this);
        apiRequest.signup(signupData);
    }

    @Override
    public void onStatus(String status)
    {
        activity.handleSessionState(status);
    }

    @Override
    public void onError(int statusCode, List<String> errorMessages)
    {
        // Status codes without a case fall through to this generic message.
        String message = activity.getString(R.string.this_should_not_happen);
        boolean retrying = false;
        switch (statusCode)
        {
            // -1 stands for a request that got no HTTP response.
            case -1:
                message = activity.getString(R.string.network_error);
                break;
            // On 409 the activity switches to signup and the stored token is sent again as a
            // login.
            case 409:
                activity.requestSignUp();
                sendFacebookAuth(pendingFacebookToken, true);
                retrying = true;
                break;
            case 422:
                // Joins every server message, each ending with a newline.
                message = "";
                if (errorMessages == null || errorMessages.isEmpty())
                    message = activity.getString(R.string.http_error_422);
                else
                {
                    for (String msg : errorMessages)
                    {
                        message = message.concat(msg + "\n");
                    }
                }
                break;
            case 401:
                // A 401 during Facebook auth becomes a signup attempt with the same token.
                if (retryPending)
                {
                    // Try to create account with this auth String
                    sendFacebookAuth(pendingFacebookToken, false);
                    activity.resetFragmentFlags();
                    retrying = true;
                } else
                    message = activity.getString(R.string.http_error_401);
                break;
        }
        // While a retry was just sent no error is shown; any other reply ends the pending retry
        // and is shown to the user.
        if (!retrying)
        {
            retryPending = false;
            activity.onError(message);
        }
    }
}
