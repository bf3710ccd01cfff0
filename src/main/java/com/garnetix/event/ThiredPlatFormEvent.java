/*
 * Event holding a result code and a data string, set only by the constructor. Unlike the other
 * events here, FAILED is 1 and USER_CANCEL is 4, so codes are not interchangeable between event
 * classes.
 */
package com.garnetix.event;

public final class ThiredPlatFormEvent implements Event {

    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int PLATFORM_DISABLED = 2;
    public static final int PLATFORM_NOT_SUPPORT = 3;
    public static final int USER_CANCEL = 4;



    private int result;
    private String data;

    public ThiredPlatFormEvent(int result, String data) {
        this.result = result;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public int getResult() {
        return result;
    }
}
