package com.garnetix.event.handler;

import garnetix.core.base.sdk.GarnetixSdk;

import com.garnetix.event.Handle;
import com.garnetix.event.ThiredPlatFormEvent;

public abstract class ThiredPlatFormHandler implements OnceEventHandler {

	/**
	 * Codes differ from the other handlers: 1 failure, 2 disabled, 3 not supported, 4 cancel.
	 */
	@Handle(ThiredPlatFormEvent.class)
	private void onPlatForm(ThiredPlatFormEvent e) {
		switch (e.getResult()) {
		case 0:
			// Only success finishes the request before its callback; other results ignore the
			// event.
			GarnetixSdk.getInstance().finishRequest();
			onSuccess(e.getData());
			break;
		case 1:
			onFailed();
			GarnetixSdk.getInstance().finishRequest();
			break;
		case 3:
			onPlatformNotSupport();
			GarnetixSdk.getInstance().finishRequest();
			break;
		case 2:
			onPlatformDisabled();
			GarnetixSdk.getInstance().finishRequest();
			break;
		case 4:
			onCancel();
			GarnetixSdk.getInstance().finishRequest();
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
