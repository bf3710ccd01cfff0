/*
 * Abstract one-shot handler for AdditionalEvent: the private @Handle method maps the event's
 * result to one of three subclass callbacks and tells SdkCore the pending request is finished.
 */
package com.garnetix.event.handler;

import app.core.SdkCore;

import com.garnetix.event.AdditionalEvent;
import com.garnetix.event.Handle;

public abstract class AdditionalHandler implements OnceEventHandler {

	@Handle(AdditionalEvent.class)
	private void onAdditional(AdditionalEvent e) {
		// Success finishes the request before its callback; cancel and failure call back first;
		// unknown codes finish nothing.
		switch (e.getResult()) {
		case AdditionalEvent.SUCCESS:
			SdkCore.getInstance().finishRequest();
			getAdditionalSuccess(e.getAdditional());
			break;
		case AdditionalEvent.USER_CANCEL:
			onCancel();
			SdkCore.getInstance().finishRequest();
			break;
		case AdditionalEvent.FAILED:
			getAdditionalFailed();
			SdkCore.getInstance().finishRequest();
			break;
		default:
			break;
		}

	}
	public abstract void getAdditionalSuccess(String additional);
	public abstract void getAdditionalFailed();
	public abstract void onCancel();
}
