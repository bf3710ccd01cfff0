/*
 * Empty marker interface; implementing it adds a type but no methods.
 */
package com.garnetix.utils;

public interface NotProguard {
}
