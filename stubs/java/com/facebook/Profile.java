/* Stand-in for the Facebook SDK's Profile: the current profile is that of the user whose access
   token is current, none when logged out (stubs/, not the real library). */
package com.facebook;

public final class Profile {

    private final String id;

    private Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : new Profile(token.getUserId());
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + "}";
    }
}
