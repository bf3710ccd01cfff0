/* Stand-in for the Facebook SDK's FacebookRequestError: the error of a failed stand-in
   GraphRequest, read through GraphResponse.getError() (stubs/, not the real library). */
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
