// Stand-in for the Facebook SDK's com.facebook.FacebookException (facebook-core; the sign-in
// service is not rebuilt here).
package com.facebook;

/**
 * The SDK class also has a format-string constructor.
 */
public class FacebookException extends RuntimeException {
    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public FacebookException(Throwable throwable) {
        super(throwable);
    }
}
