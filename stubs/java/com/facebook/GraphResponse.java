/* Stand-in for the Facebook SDK's GraphResponse: carries the error of a failed stand-in
   GraphRequest, or none (stubs/, not the real library). */
package com.facebook;

public final class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
