package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * Result codes: 0 logged out (user is who left), 1 no user was logged in.
 */
public final class UserLogoutEvent implements Event {

    private int result;
    private User user;

    public UserLogoutEvent(int result, User user) {
        this.result = result;
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public int getResult() {
        return result;
    }
}
