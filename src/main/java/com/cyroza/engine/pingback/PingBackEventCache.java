/*
 * The queue of pingbacks waiting to be sent: pollEvent gives the oldest without taking it out,
 * removeEvent takes it out once it is done with.
 */
package com.cyroza.engine.pingback;

public interface PingBackEventCache {

    void offerEvent(PingBackEvent event);

    /** The oldest queued event, or null when none is queued. */
    PingBackEvent pollEvent();

    void removeEvent(PingBackEvent event);

    void release();
}
