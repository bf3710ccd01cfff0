/*
 * Event holding a result code and a string, both set only by the constructor. The codes are
 * SUCCESS, USER_CANCEL and FAILED, and construction does not check them.
 */
package com.garnetix.event;

public final class AdditionalEvent implements Event {

    public static final int SUCCESS = 0;
    public static final int USER_CANCEL = 1;
    public static final int FAILED = 2;

    private int result;
    private String additional;

    public AdditionalEvent(int result, String additional) {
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
