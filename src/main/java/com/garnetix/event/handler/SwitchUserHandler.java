package com.garnetix.event.handler;

/**
 * Passed to requestSwitchUser; no caller overrides a callback, so it declares none.
 */
public abstract class SwitchUserHandler implements OnceEventHandler {
}
