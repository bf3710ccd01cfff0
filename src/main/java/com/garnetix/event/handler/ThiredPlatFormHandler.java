package com.garnetix.event.handler;

import app.core.SdkCore;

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
			SdkCore.getInstance().finishRequest();
			onSuccess(e.getData());
			break;
		case 1:
			onFailed();
			SdkCore.getInstance().finishRequest();
			break;
		case 3:
			onPlatformNotSupport();
			SdkCore.getInstance().finishRequest();
			break;
		case 2:
			onPlatformDisabled();
			SdkCore.getInstance().finishRequest();
			break;
		case 4:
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
