/*
 * Empty marker interface; it only adds the NotProguard supertype to handlers.
 */
package com.garnetix.event.handler;

import com.garnetix.utils.NotProguard;

public interface EventHandler extends NotProguard {
}
