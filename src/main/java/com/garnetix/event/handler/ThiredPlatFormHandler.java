/*
 * Abstract one-shot handler that routes a ThiredPlatFormEvent's result, matched against the
 * event's named constants, to one of five subclass callbacks and tells SdkCore the request is
 * finished. Besides success, failure and user cancel, it keeps an unsupported platform apart from
 * a disabled one.
 */
package com.garnetix.event.handler;

import app.core.SdkCore;

import com.garnetix.event.Handle;
import com.garnetix.event.ThiredPlatFormEvent;

public abstract class ThiredPlatFormHandler implements OnceEventHandler {

	@Handle(ThiredPlatFormEvent.class)
	private void onPlatForm(ThiredPlatFormEvent e) {
		// Only success calls finishRequest before its callback; the other four cases call back
		// first. Unmatched codes skip finishRequest entirely.
		switch (e.getResult()) {
		case ThiredPlatFormEvent.SUCCESS:
			SdkCore.getInstance().finishRequest();
			onSuccess(e.getData());
			break;
		case ThiredPlatFormEvent.FAILED:
			onFailed();
			SdkCore.getInstance().finishRequest();
			break;
		case ThiredPlatFormEvent.PLATFORM_NOT_SUPPORT:
			onPlatformNotSupport();
			SdkCore.getInstance().finishRequest();
			break;
		case ThiredPlatFormEvent.PLATFORM_DISABLED:
			onPlatformDisabled();
			SdkCore.getInstance().finishRequest();
			break;
		case ThiredPlatFormEvent.USER_CANCEL:
			onCancel();
			SdkCore.getInstance().finishRequest();
			break;
		default:
			break;
		}
	}
	public abstract void onSuccess(String data);
	public abstract void onFailed();
	
	public abstract void onCancel();
	
	public abstract void onPlatformNotSupport();
	public abstract void onPlatformDisabled();
}
