package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * Result codes: 0 success, 1 cancel, 2 failure; user may be null even on success.
 */
public final class UserUpgradeEvent implements Event {

    private int result;
    private User user;

    public UserUpgradeEvent(int result, User user) {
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
