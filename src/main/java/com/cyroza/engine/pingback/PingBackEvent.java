/*
 * One queued statistics pingback: the address it goes to and its signed data string; id is the
 * row the cache keeps it in (0 until it is stored).
 */
package com.cyroza.engine.pingback;

public final class PingBackEvent {

    private long id;
    private final String requestURL;
    private final String dataString;

    public PingBackEvent(String requestURL, String dataString) {
        this(0, requestURL, dataString);
    }

    PingBackEvent(long id, String requestURL, String dataString) {
        this.id = id;
        this.requestURL = requestURL;
        this.dataString = dataString;
    }

    long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getDataString() {
        return dataString;
    }
}
