package com.garnetix.event;

/**
 * Result codes: 0 success, 1 cancel, 2 failure; data holds the reply or the message.
 */
public final class PreLoginEvent implements Event {

    private int result;
    private String data;

    public PreLoginEvent(int result, String data) {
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
