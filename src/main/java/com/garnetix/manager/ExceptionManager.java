/*
 * Contract for exception reporting: turn on automatic catching, or report one throwable
 * explicitly, optionally with its thread.
 */
package com.garnetix.manager;

import com.garnetix.utils.NotProguard;

public interface ExceptionManager extends NotProguard {
	
	void enableAutoCatchException();

	
	void notifyException(Thread thread, Throwable th);
	
	
	void notifyException(Throwable th);
	
}
