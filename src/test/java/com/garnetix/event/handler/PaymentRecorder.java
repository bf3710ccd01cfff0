package com.garnetix.event.handler;

import com.garnetix.event.PaymentEvent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: a PaymentHandler that records the outcome, e.g. "success 3 sku" or "cancel". */
public class PaymentRecorder extends PaymentHandler {

    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();

    /** The outcome, idling the main looper while it is awaited (10 s at most); null for none. */
    public String await() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public void onPaymentSuccess(PaymentEvent event) {
        results.add("success " + event.getOrderId() + " " + event.getProductId());
    }

    @Override
    public void onUserCancel() {
        results.add("cancel");
    }

    @Override
    public void onPaymentFailed() {
        results.add("failed");
    }

    @Override
    public void onServerError() {
        results.add("server error");
    }

    @Override
    public void onUserTokenUnavailable() {
        results.add("token unavailable");
    }
}
