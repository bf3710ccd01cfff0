/*
 * Carries one activity result across the event bus to any registered handler.
 */
package com.garnetix.event.exevent;

import android.content.Intent;

import com.garnetix.event.Event;

/**
 * The arguments of Activity.onActivityResult, passed on unchanged.
 */
public final class ActivityResultEvent implements Event {

	private int requestCode;
	private int resultCode;
	/**
	 * May be null, as onActivityResult allows; GoogleGame treats a null sign-in result as a
	 * failure.
	 */
	private Intent data;

	public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public Intent getData() {
		return data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}
}
