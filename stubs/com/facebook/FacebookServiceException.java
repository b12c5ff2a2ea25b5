/*
 * Stand-in for the Facebook SDK 3.x class com.facebook.FacebookServiceException (the SDK is not
 * here).
 */
package com.facebook;

public class FacebookServiceException extends FacebookException {
    private final FacebookRequestError error;

    public FacebookServiceException(FacebookRequestError error, String errorMessage) {
        super(errorMessage);
        this.error = error;
    }

    public final FacebookRequestError getRequestError() {
        return error;
    }
}
