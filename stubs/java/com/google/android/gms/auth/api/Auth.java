/* Stand-in for Play services' Auth: gives the stand-in GoogleSignInApi (stubs/, not the real
   library). */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
