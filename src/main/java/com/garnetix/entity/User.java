/*
 * Accessors for a user's ids, third-party platform name and id, extra data, type, display name and
 * token; the constants list the known user type strings.
 */
package com.garnetix.entity;

import com.garnetix.utils.NotProguard;

public interface User extends NotProguard {
    String USERTYPE_GOOGLE = "googlegame";
    String USERTYPE_GARNETIX = "garnetix";
    String USERTYPE_GUEST = "garnetix_guest";
    String USERTYPE_FACEBOOK = "facebook";

    String getUserId();
    String getThirdPlatformName();
    String getThirdPlatfromUserId();

    String getExtraData();

    String getUserType();

    String getDisplayName();

    String getToken();


}
