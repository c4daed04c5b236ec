/*
 * Tells the start screen to show the login choices or an error.
 */
package com.app.core.session;

/**
 * What a SessionChecker reports to the start screen.
 */
public interface SessionCallback {
    /**
     * What a guest needs before logging in is in place.
     */
    void showLoginOptions();

    void onError(String errorMsg);
}
