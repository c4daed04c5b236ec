// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (facebook-core; the sign-in
// service is not rebuilt here): the outcome of a Facebook operation such as a login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
