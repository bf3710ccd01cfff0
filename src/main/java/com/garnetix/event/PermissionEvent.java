/*
 * Carries a result code (SUCCESS, USER_CANCEL or FAILED) and an additional string. Both are fixed
 * at construction, and the code is not validated.
 */
package com.garnetix.event;

public final class PermissionEvent implements Event {

    public static final int SUCCESS = 0;
    public static final int USER_CANCEL = 1;
    public static final int FAILED = 2;

    private int result;
    private String additional;

    public PermissionEvent(int result, String additional) {
        this.result = result;
        this.additional = additional;
    }

    public String getAdditional() {
        return additional;
    }

    public int getResult() {
        return result;
    }
}
