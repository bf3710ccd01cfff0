/*
 * An event type with no fields, so it carries no result or data.
 */
package com.garnetix.event;

public final class UserRegisterEvent implements Event {
}
