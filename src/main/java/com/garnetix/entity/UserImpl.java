/*
 * Stores the seven login values passed to the constructor and returns them unchanged through the
 * User getters.
 */
package com.garnetix.entity;

/**
 * Immutable logged-in user; the third-platform fields are null for non-platform logins.
 */
public class UserImpl implements User {

    private String userId;
    private String displayName;
    private String token;
    private String thirdPlatformName;
    private String thirdPlatformUserId;
    private String userType;
    private String extraData;

    /**
     * All seven parameters are strings, so a caller that swaps two of them, such as
     * thirdPlatformName and thirdPlatformUserId, still compiles; the values are stored without
     * null checks.
     */
    public UserImpl(String userId, String displayName, String token, String thirdPlatformName,
                    String thirdPlatformUserId, String userType, String extraData) {
        this.userId = userId;
        this.displayName = displayName;
        this.token = token;
        this.thirdPlatformName = thirdPlatformName;
        this.thirdPlatformUserId = thirdPlatformUserId;
        this.userType = userType;
        this.extraData = extraData;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getThirdPlatformName() {
        return thirdPlatformName;
    }

    @Override
    public String getThirdPlatfromUserId() {
        return thirdPlatformUserId;
    }

    @Override
    public String getExtraData() {
        return extraData;
    }

    @Override
    public String getUserType() {
        return userType;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getToken() {
        return token;
    }
}
