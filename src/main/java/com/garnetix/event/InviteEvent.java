package com.garnetix.event;

/**
 * Result codes: 0 success, 1 cancel, 2 failure; data is the invite payload.
 */
public final class InviteEvent implements Event {

    private int result;
    private String data;

    public InviteEvent(int result, String data) {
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
