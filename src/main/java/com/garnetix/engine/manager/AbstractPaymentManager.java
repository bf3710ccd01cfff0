package com.garnetix.engine.manager;

import app.core.SdkCore;

import android.app.Activity;

import com.garnetix.event.PaymentEvent;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;

/**
 * Runs a payment module's doPay for each request and reports its outcome to the request's
 * PaymentHandler as a PaymentEvent.
 */
public abstract class AbstractPaymentManager implements PaymentManager {

	private Activity activity;

	private PaymentRequest paymentRequest;

	@Override
	public void requestPay(Activity activity, PaymentRequest paymentRequest, PaymentHandler handler) {
		this.activity = activity;
		this.paymentRequest = paymentRequest;
		if (handler != null) SdkCore.getInstance().getEventBus().register(handler);
		doPay(paymentRequest);
	}

	/** Starts the payment of one request; its outcome goes to one of the notify methods. */
	public abstract void doPay(PaymentRequest paymentRequest);

	/** The activity the payment was requested from. */
	public Activity getActivityContext() {
		return activity;
	}

	public void notifyPaySuccess(String orderId, String productId) {
		post(PaymentEvent.SUCCESS, orderId, productId);
	}

	public void notifyPayFailed() {
		post(PaymentEvent.FAILED, null, productId());
	}

	public void notifyCancelPay() {
		post(PaymentEvent.USER_CANCEL, null, productId());
	}

	public void notifyUserTokenUnavailable() {
		post(PaymentEvent.USER_TOKEN_UNAVAILABLE, null, productId());
	}

	private String productId() {
		return paymentRequest == null ? null : paymentRequest.getProductId();
	}

	private void post(int result, String orderId, String productId) {
		SdkCore.getInstance().getEventBus().post(new PaymentEvent(result, orderId, productId));
	}
}
