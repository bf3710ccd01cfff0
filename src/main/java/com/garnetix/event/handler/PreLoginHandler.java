/*
 * Abstract one-shot handler that turns a PreLoginEvent's result code into onSuccess, onCancel or
 * onFailed and finishes the SDK's pending request.
 */
package com.garnetix.event.handler;

import app.core.SdkCore;

import com.garnetix.event.Handle;
import com.garnetix.event.PreLoginEvent;

public abstract class PreLoginHandler implements OnceEventHandler {

	@Handle(PreLoginEvent.class)
	private void onPreLogin(PreLoginEvent e) {
		// 0 finishes first and then passes the data; 1 and 2 call back before finishing; other
		// codes leave the request open.
		switch (e.getResult()) {
			case 0:
				SdkCore.getInstance().finishRequest();
				onSuccess(e.getData());
				break;
			case 1:
				onCancel();
				SdkCore.getInstance().finishRequest();
				break;
			case 2:
				onFailed();
				SdkCore.getInstance().finishRequest();
				break;
			default:
				break;
		}
	}

	public abstract void onSuccess(String data);

	public abstract void onCancel();

	public abstract void onFailed();


}
