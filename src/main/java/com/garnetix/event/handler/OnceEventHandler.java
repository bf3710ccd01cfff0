/*
 * Empty marker subtype of EventHandler, implemented by the single-result handlers here.
 */
package com.garnetix.event.handler;

public interface OnceEventHandler extends EventHandler{

}
