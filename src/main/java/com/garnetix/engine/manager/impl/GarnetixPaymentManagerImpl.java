/*
 * Pays by first creating a server order of type "sdkpay", then opening PaymentActivity for that
 * order. The payment request reaches the activity through a static field and the order id through
 * an Intent extra. A failed order creation is reported through notifyPayFailed from the base
 * class.
 */
package com.garnetix.engine.manager.impl;

import app.net.CreateOrderRequest;

import android.content.Intent;

import com.garnetix.engine.manager.AbstractPaymentManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.ui.payment.PaymentActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class GarnetixPaymentManagerImpl extends AbstractPaymentManager {
	@Override
	public void doPay(final PaymentManager.PaymentRequest paymentRequest) { // 支付模块开始
		CreateOrderRequest orderRequest = new CreateOrderRequest("sdkpay", paymentRequest) {
			@Override
			public void onCreateOrderSuccess(String orderId, JSONObject result) {
				// Assigned before startActivity so the activity can read the request when it
				// starts; each later successful order replaces it.
				PaymentActivity.paymentRequest = paymentRequest;
				Intent intent = new Intent(getActivityContext(), PaymentActivity.class);
				intent.putExtra("order_id", orderId);
				getActivityContext().startActivity(intent);
			}

			@Override
			public void onCreateOrderFailed(int code, String message) {
				notifyPayFailed();
			}
		};
		// Nothing is sent until connect; one of the two callbacks above then runs with the result.
		orderRequest.connect();
	}

	@Override
	public ArrayList<JSONObject> getSkuDetails(ArrayList<String> skuList, Boolean isIab) {
		return null;
	}

}
