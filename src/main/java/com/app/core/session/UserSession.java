/*
 * Starts loading the two legal documents with itself as the loader's callback and records each
 * success in a flag. When both flags are set the start screen is told to show the login choices;
 * any error goes straight on to the SessionCallback.
 */
package com.app.core.session;

import app.database.AppDatabase;
import app.grade.LegalDocsLoader;

/**
 * The start screen's session check. A climber is logged in once a token is stored; a guest first
 * gets the terms of use and the privacy policy, which the login and sign-up screens show.
 */
public class UserSession implements SessionChecker, LegalDocsLoader.LegalDocsCallback {

    public SessionCallback callback;
    public boolean termsLoaded;
    public boolean privacyLoaded;

    public UserSession(SessionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isLoggedIn() {
        // The placeholder token for "no climber stored" has the id -1.
        return AppDatabase.climbers.getApiToken().climberId != -1;
    }

    @Override
    public void download() {
        LegalDocsLoader loader = new LegalDocsLoader(this);
        loader.loadTerms();
        loader.loadPrivacy();
    }

    @Override
    public void onSuccess(String documentType) {
        // Any other document type is ignored.
        if (documentType.equals("terms")) {
            termsLoaded = true;
        } else if (documentType.equals("privacy")) {
            privacyLoaded = true;
        }
        // Runs after every success, so the second one triggers showLoginOptions; the flags are
        // never reset.
        if (termsLoaded && privacyLoaded) {
            callback.showLoginOptions();
        }
    }

    @Override
    public void onError(String errorType) {
        callback.onError(errorType);
    }
}
