/*
 * Event bus contract: post hands an event to handler objects that register adds and unregister
 * removes; as a Module it also has init and release.
 */
package app.login.api;

import com.garnetix.event.Event;
import com.garnetix.event.handler.EventHandler;

public abstract interface EventManager
  extends Module
{
  public abstract <T extends Event> void post(T event);

  public abstract void register(EventHandler handler);

  public abstract void unregister(EventHandler handler);
}
