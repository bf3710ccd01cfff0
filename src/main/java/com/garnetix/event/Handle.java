/*
 * Names the Event class a handler method receives and is kept at runtime, as AppsFlyerTracker's
 * activity start and stop handlers use it.
 */
package com.garnetix.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * handler标签
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Handle {
    Class<? extends Event> value();
}
