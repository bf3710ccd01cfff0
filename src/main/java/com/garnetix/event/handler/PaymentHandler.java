/*
 * Maps the result code of each PaymentEvent to one abstract callback and closes the SDK request
 * for the five known codes.
 */
package com.garnetix.event.handler;

import app.core.SdkCore;

import com.garnetix.event.Handle;
import com.garnetix.event.PaymentEvent;

/**
 * AbstractPaymentManager.requestPay registers an instance on the bus when it is given a non-null
 * handler.
 */
public abstract class PaymentHandler implements OnceEventHandler {

	/**
	 * Private, reached through the Handle annotation; success gets the whole event.
	 */
	@Handle(PaymentEvent.class)
	private void onPayment(PaymentEvent e) {
		switch (e.getResult()) {
		// On success the request is finished before the callback runs; the other four cases finish
		// it afterwards, so a callback that throws there leaves the request open.
		case PaymentEvent.SUCCESS:
			// Other result values are ignored and leave the request unfinished.
			SdkCore.getInstance().finishRequest();
			onPaymentSuccess(e);
			break;
		case PaymentEvent.USER_CANCEL:
			onUserCancel();
			SdkCore.getInstance().finishRequest();
			break;
		case PaymentEvent.USER_TOKEN_UNAVAILABLE:
			onUserTokenUnavailable();
			SdkCore.getInstance().finishRequest();
			break;
		case PaymentEvent.FAILED:
			onPaymentFailed();
			SdkCore.getInstance().finishRequest();
			break;
		case PaymentEvent.SERVER_ERROR:
			onServerError();
			SdkCore.getInstance().finishRequest();
			break;
		default:
			break;
		}
	}
	public abstract void onPaymentSuccess(PaymentEvent event);
	public abstract void onUserCancel();
	public abstract void onPaymentFailed();
	public abstract void onServerError();
	public abstract void onUserTokenUnavailable();
}
