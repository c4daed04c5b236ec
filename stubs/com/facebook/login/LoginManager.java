// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (facebook-login; the sign-in
// service is not rebuilt here): it never signs anyone in. A login attempt reports an error to the
// registered callback (there is no Facebook sign-in to reach); a login screen result that comes
// back through the CallbackManager is a cancel or an error; logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static volatile LoginManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /** The callback gets the outcome of logins; results come in through callbackManager. */
    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        // The SDK throws FacebookException for a manager not made by the Factory; this stub
        // ignores such a manager and still clears the callback.
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).unregisterCallback(
                    CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        }
        callback = null;
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (callback != null) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                // The SDK would read data into a LoginResult and call onSuccess; here every result
                // other than a cancel becomes this error.
                callback.onError(new FacebookException("Facebook sign-in is not available"));
            }
        }
        return true;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        startLogin();
    }

    /** There is no Facebook sign-in here: the attempt ends in an error, after the caller returns. */
    private void startLogin() {
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onError(new FacebookException("Facebook sign-in is not available"));
            }
        });
    }

    /** Signs the Facebook user out: there is no current token any more. */
    public void logOut() {
        // The SDK's logOut also clears the current Profile; here only the token is cleared.
        AccessToken.setCurrentAccessToken(null);
    }
}
