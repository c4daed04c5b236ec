/*
 * Checks for a stored login and fetches what guests need first.
 */
package com.app.core.session;

public interface SessionChecker {
    boolean isLoggedIn();

    /**
     * Downloads what the login screens need, then reports to the SessionCallback.
     */
    void download();
}
